/*
 * Fills the info fields once the tags arrive. Artist, album and genre come from the tags, while
 * title and description come from the audio item; dialog 3 is removed and dialog 2 is shown.
 */
package com.galritro.songs.amardig;

final class TrackInfoLoadedListener implements TrackInfoCallback {
    final Audioplayer_1588855480_b60332449c audioplayer;
    final AudioItem audioItem;

    TrackInfoLoadedListener(Audioplayer_1588855480_b60332449c audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioplayer.removeDialog(3);
        audioplayer.removeMediaInfoFetchTimeTask();
        audioplayer.infoTitle = audioItem.title;
        if (info != null) {
            audioplayer.infoArtist = info.artist;
            audioplayer.infoAlbum = info.album;
            audioplayer.infoGenre = info.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoDescription = audioItem.description;
        audioplayer.initInfoView();
        audioplayer.isInfoReady = true;
        // Here prepareTrackInfoDialog runs only after the fields are set and the view is built.
        audioplayer.prepareTrackInfoDialog();
        audioplayer.showDialog(2);
    }
}
