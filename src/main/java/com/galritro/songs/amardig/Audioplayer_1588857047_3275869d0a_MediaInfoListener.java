/*
 * Per-item fetch listener for this screen: a successful load is forwarded with its item to
 * displayTrackInfoWithMediaInfoFetchTimer. A failure can only set the screen's errorMessage, later
 * returned by mediaInfoErrorMessage; the listener never shows anything itself.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588857047_3275869d0a_MediaInfoListener implements TrackFetcher.LoadListener
{
    final Audioplayer_1588857047_3275869d0a outer;
    final AudioItem item;

    Audioplayer_1588857047_3275869d0a_MediaInfoListener(Audioplayer_1588857047_3275869d0a audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaInfo m)
    {
        // Passes the item this listener was created for to the player, together with the loaded
        // info.
        outer.displayTrackInfoWithMediaInfoFetchTimer(item, m);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only -3 and -1 keep the message; any other value is ignored.
        if (code == -3 || code == -1)
        {
            outer.errorMessage = message;
        }
    }
}
