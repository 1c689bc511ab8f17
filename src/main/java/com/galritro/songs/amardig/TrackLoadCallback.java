/*
 * Receives TrackFetcher results for one AudioItem. On success it hands the item and its MediaInfo
 * to outer's display method; on error it may record the message.
 */
package com.galritro.songs.amardig;

final class TrackLoadCallback implements TrackFetcher.LoadListener {
    final Audioplayer_1588856299_11fb7506cd outer;
    final AudioItem item;

    TrackLoadCallback(Audioplayer_1588856299_11fb7506cd outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo info) {
        outer.displayTrackInfoWithMediaInfoFetchTimer(item, info);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other code leaves statusMessage unchanged.
        if ((code == -3) || (code == -1))
            outer.statusMessage = message;
    }
}
