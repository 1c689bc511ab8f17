/*
 * Shows track info built only from an AudioItem. It removes dialog 3 and the media-info fetch-time
 * task, prepares the info dialog, fills the title and description from the item, and blanks
 * artist, album, genre and comment. It then marks the dialog as requested and shows dialog 2.
 */
package com.galritro.songs.amardig;

final class TrackInfoRunnable implements Runnable {
    final Audioplayer_1588856299_11fb7506cd outer;
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1588856299_11fb7506cd outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.removeMediaInfoFetchTimeTask();
        outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.initInfoView();
        outer.infoDialogRequested = true;
        outer.showDialog(2);
    }
}
