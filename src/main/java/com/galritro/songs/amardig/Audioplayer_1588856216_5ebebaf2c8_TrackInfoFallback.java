/*
 * Runnable for an AudioItem with no track info: it clears dialog 3 and the fetch timer task,
 * prepares dialog 2, fills the outer screen's fields from the item, refreshes the info view and
 * opens the dialog.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8_TrackInfoFallback
implements Runnable {

    final Audioplayer_1588856216_5ebebaf2c8 outer;
    final AudioItem item;

    Audioplayer_1588856216_5ebebaf2c8_TrackInfoFallback(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // This is the fallback when there is no track info. Title and url come from the item, and
        // every other text field is empty.
        this.outer.removeDialog(3);
        this.outer.removeMediaInfoFetchTimeTask();
        this.outer.prepareTrackInfoDialog();
        // Unlike the track-info callback, these writes happen after prepareTrackInfoDialog, not
        // between removeMediaInfoFetchTimeTask and prepareTrackInfoDialog.
        this.outer.title = this.item.title;
        this.outer.artist = "";
        this.outer.album = "";
        this.outer.genre = "";
        this.outer.extra = "";
        this.outer.url = this.item.file;
        this.outer.initInfoView();
        // loaded becomes true here as in the callback, so the flag alone cannot tell the two paths
        // apart.
        this.outer.loaded = true;
        this.outer.showDialog(2);
    }
}
