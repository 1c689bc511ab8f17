/*
 * Runnable that shows dialog 2 for an item when no details were looked up, taking the callback's
 * steps but with empty tags.
 */
package com.galritro.songs.amardig;

final class Audioplayer_Player_TrackInfoFallback implements Runnable {
    final Audioplayer_Player outer;
    final AudioItem item;

    Audioplayer_Player_TrackInfoFallback(Audioplayer_Player activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.removeMediaInfoFetchTimeTask();
        // Here prepareTrackInfoDialog runs before the fields and trackInfoShown are set, the
        // reverse of the callback's order.
        this.outer.prepareTrackInfoDialog();
        // Only the item's title and description are shown. Every other field is blanked so that
        // nothing from a previous track remains.
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.initInfoView();
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }
}
