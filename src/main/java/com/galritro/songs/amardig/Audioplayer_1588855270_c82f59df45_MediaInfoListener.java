/*
 * Load listener for one item on Audioplayer_1588855270_c82f59df45. It writes to that subclass's
 * errorMessage rather than to the base's loadErrorMessage.
 */
package com.galritro.songs.amardig;

/**
 * Load callback tied to one item. Track info goes to
 * displayTrackInfoWithMediaInfoFetchTimer. A failure keeps its message
 * only for codes -3 and -1; other codes are ignored.
 */
final class Audioplayer_1588855270_c82f59df45_MediaInfoListener implements TrackFetcher.LoadListener {
    final Audioplayer_1588855270_c82f59df45 outer;
    final AudioItem item;

    Audioplayer_1588855270_c82f59df45_MediaInfoListener(Audioplayer_1588855270_c82f59df45 activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo info)
    {
        // The item is passed along with the info, so the result is tied to the item this listener
        // was made for.
        outer.displayTrackInfoWithMediaInfoFetchTimer(item, info);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            // A later qualifying error overwrites an earlier message; nothing here clears it.
            outer.errorMessage = message;
        }
    }
}
