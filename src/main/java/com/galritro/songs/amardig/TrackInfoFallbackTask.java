/*
 * Fills the info fields from the audio item alone, blanking artist, album, genre and comment.
 * Before that it removes dialog 3 and the media info fetch time task, and afterwards it opens
 * dialog 2.
 */
package com.galritro.songs.amardig;

/**
 * Shows dialog 2 with the title and description only. Unlike the listener, it calls
 * prepareTrackInfoDialog before filling the fields.
 */
final class TrackInfoFallbackTask implements Runnable {
    final Audioplayer_1588855480_b60332449c audioplayer;
    final AudioItem audioItem;

    TrackInfoFallbackTask(Audioplayer_1588855480_b60332449c audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.removeMediaInfoFetchTimeTask();
        audioplayer.prepareTrackInfoDialog();
        audioplayer.infoTitle = audioItem.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = audioItem.description;
        audioplayer.initInfoView();
        // Set only after initInfoView has filled the view, just before the dialog is shown.
        audioplayer.isInfoReady = true;
        audioplayer.showDialog(2);
    }
}
