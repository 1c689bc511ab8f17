/*
 * Per-item load listener for Audioplayer_1588855878_2f6933796d. It forwards media info with its
 * item to the base and keeps some error messages in errorMessage.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855878_2f6933796d_MediaInfoListener implements TrackFetcher.LoadListener {

    final Audioplayer_1588855878_2f6933796d outer; final AudioItem item;

    Audioplayer_1588855878_2f6933796d_MediaInfoListener(Audioplayer_1588855878_2f6933796d outer,
            AudioItem item) {

        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo entry) {

        // The kept item goes along with the info, so the base handles the track that was
        // requested.
        outer.displayTrackInfoWithMediaInfoFetchTimer(item, entry);
    }

    @Override
    public final void onError(String message, int code) {

        // Only codes -3 and -1 record the message. All other codes are ignored.
        if (code == -3 || code == -1)
            outer.errorMessage = message;
    }

}
