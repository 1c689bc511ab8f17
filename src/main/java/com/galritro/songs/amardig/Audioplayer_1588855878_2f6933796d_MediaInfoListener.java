package com.galritro.songs.amardig;

final class Audioplayer_1588855878_2f6933796d_MediaInfoListener implements TrackFetcher.LoadListener {

    final Audioplayer_1588855878_2f6933796d outer; final AudioItem item;

    Audioplayer_1588855878_2f6933796d_MediaInfoListener(Audioplayer_1588855878_2f6933796d outer,
            AudioItem nae) {

        this.outer = outer;
        item = nae;
    };

    @Override
    public final void onLoaded(MediaInfo entry) {

        outer.displayTrackInfoWithMediaInfoFetchTimer(item, entry);
    }

    @Override
    public final void onError(String entryNr, int errorType) {

        // Only error types -3 and -1 record the failed entry. All other types are ignored.
        if (errorType == -3 || errorType == -1)
            outer.failedEntry = entryNr;
    }

}
