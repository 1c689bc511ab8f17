/*
 * Callback run when track info for one AudioItem is ready: it copies the item's title and file and
 * the info's artist, album and genre into the outer screen, refreshes the info view and then opens
 * dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8_TrackInfoCallback
implements TrackInfoCallback {

    final Audioplayer_1588856216_5ebebaf2c8 outer;
    final AudioItem item;

    Audioplayer_1588856216_5ebebaf2c8_TrackInfoCallback(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before any field changes, and dialog 2 is shown only after
        // prepareTrackInfoDialog.
        this.outer.removeDialog(3);
        this.outer.removeMediaInfoFetchTimeTask();
        this.outer.title = this.item.title;
        // A null trackInfo leaves artist, album and genre as empty strings, never null.
        if (trackInfo != null) {
            // Values are copied as given, so a null artist inside a non-null trackInfo stays null.
            this.outer.artist = trackInfo.artist;
            this.outer.album = trackInfo.album;
            this.outer.genre = trackInfo.genre;
        } else {
            this.outer.artist = "";
            this.outer.album = "";
            this.outer.genre = "";
        }
        // extra is always blanked, whatever trackInfo holds.
        this.outer.extra = "";
        // url comes from the item's file, never from trackInfo.
        this.outer.url = this.item.file;
        this.outer.initInfoView();
        // loaded is set before prepareTrackInfoDialog.
        this.outer.loaded = true;
        this.outer.prepareTrackInfoDialog();
        this.outer.showDialog(2);
    }
}
