/*
 * Listener given to a TrackFetcher for one AudioItem: a successful load goes with that item to the
 * outer screen's displayTrackInfoWithMediaInfoFetchTimer, and an error can only change the outer
 * screen's errorMessage.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8_MediaInfoListener
implements TrackFetcher.LoadListener {

    final Audioplayer_1588856216_5ebebaf2c8 outer;
    final AudioItem item;

    Audioplayer_1588856216_5ebebaf2c8_MediaInfoListener(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo) {
        this.outer.displayTrackInfoWithMediaInfoFetchTimer(this.item, mediaInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in errorMessage. Any other error code is ignored.
        if (code == -3 || code == -1) {
            // A later matching error overwrites the earlier message, which mediaInfoErrorMessage
            // returns.
            this.outer.errorMessage = message;
            return;
        }
    }
}
