/*
 * Listener for one item's fetch: a loaded MediaInfo goes with that item to
 * displayTrackInfoWithMediaInfoFetchTimer. A failure can at most overwrite the screen's
 * lastErrorMessage, so only the latest -3 or -1 message is kept.
 */
package com.galritro.songs.amardig;

final class Audioplayer_Player_MediaInfoListener implements TrackFetcher.LoadListener {
    final Audioplayer_Player outer;
    final AudioItem item;

    Audioplayer_Player_MediaInfoListener(Audioplayer_Player activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo) {
        this.outer.displayTrackInfoWithMediaInfoFetchTimer(this.item, mediaInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only error codes -3 and -1 keep their message in lastErrorMessage. All other codes are
        // ignored here.
        if (code == -3 || code == -1) {
            this.outer.lastErrorMessage = message;
        }
    }
}
