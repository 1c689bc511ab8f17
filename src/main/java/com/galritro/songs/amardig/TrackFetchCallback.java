/*
 * Forwards TrackFetcher results to the player. A load goes to
 * displayTrackInfoWithMediaInfoFetchTimer together with the item the callback was made for; an
 * error may set errorMessage.
 */
package com.galritro.songs.amardig;

/**
 * Passes track-fetch results back to the player.
 */
final class TrackFetchCallback implements TrackFetcher.LoadListener {
    final Audioplayer_1588855480_b60332449c audioplayer;
    final AudioItem audioItem;

    TrackFetchCallback(Audioplayer_1588855480_b60332449c audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo info) {
        audioplayer.displayTrackInfoWithMediaInfoFetchTimer(audioItem, info);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message in errorMessage. Any other error is ignored
        // here.
        if (code == -3 || code == -1) {
            audioplayer.errorMessage = message;
        }
    }
}
