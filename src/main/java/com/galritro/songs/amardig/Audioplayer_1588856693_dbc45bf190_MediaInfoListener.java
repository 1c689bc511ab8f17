/*
 * Bridges one TrackFetcher load back into the player activity for a single AudioItem. A successful
 * load hands the MediaInfo, together with the item captured at construction, to
 * displayTrackInfoWithMediaInfoFetchTimer. A failure can at most record a message in the
 * activity's trackInfoError. Because each instance is bound to one item, every fetch needs its own
 * listener.
 */
package com.galritro.songs.amardig;

// Receives the fetched track info, or a status message, for an audio item
final class Audioplayer_1588856693_dbc45bf190_MediaInfoListener implements TrackFetcher.LoadListener
{
    final Audioplayer_1588856693_dbc45bf190 outer;
    final AudioItem item;
    
    Audioplayer_1588856693_dbc45bf190_MediaInfoListener(Audioplayer_1588856693_dbc45bf190 activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }
    
    /**
     * Only codes -3 and -1 keep the message, stored in the activity's trackInfoError. Any other
     * code is ignored.
     */
    @Override
    public final void onError(final String message, final int code) {
        // Keep the message for the codes -3 and -1
        if (code == -3 || code == -1) {
            this.outer.trackInfoError = message;
        }
    }
    
    @Override
    public final void onLoaded(final MediaInfo mediaInfo) {
        // Forwards the info together with the item captured at construction.
        this.outer.displayTrackInfoWithMediaInfoFetchTimer(this.item, mediaInfo);
    }
}
