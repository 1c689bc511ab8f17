/*
 * Handles a track info result for one item. It removes dialog 3 and the fetch timer task, fills
 * the screen's info fields from the item and the result, builds the info view, sets
 * trackInfoShown, then prepares and shows dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_Player_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_Player outer;
    final AudioItem item;

    Audioplayer_Player_TrackInfoCallback(Audioplayer_Player activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.outer.removeDialog(3);
        this.outer.removeMediaInfoFetchTimeTask();
        this.outer.infoTitle = this.item.title;
        // A null trackInfo blanks artist, album and genre so that values from an earlier track are
        // not shown. The title and description always come from the item.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        // infoComment is blanked on every call, and infoDescription takes item.description rather
        // than item.file, which the a192621fe1 and 3275869d0a screens store.
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.initInfoView();
        // trackInfoShown is set before showDialog(2).
        this.outer.trackInfoShown = true;
        // prepareTrackInfoDialog runs only after all fields and the flag are set.
        this.outer.prepareTrackInfoDialog();
        this.outer.showDialog(2);
    }
}
