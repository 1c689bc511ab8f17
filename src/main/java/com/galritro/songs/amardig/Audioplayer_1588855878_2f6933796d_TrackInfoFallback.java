/*
 * Runnable that keeps an outer screen and one AudioItem from construction and, when run, closes
 * dialog 3 and the media-info fetch timer task, puts the item's title and file into the outer
 * screen's info fields with all others empty, and opens dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855878_2f6933796d_TrackInfoFallback implements Runnable {

    final Audioplayer_1588855878_2f6933796d outer; final AudioItem item;

    Audioplayer_1588855878_2f6933796d_TrackInfoFallback(Audioplayer_1588855878_2f6933796d outer, AudioItem item) {

        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {

        // Like the success path, but every detail except title and path is cleared. Here
        // prepareTrackInfoDialog runs before the fields are set.
        outer.removeDialog(3);
        outer.removeMediaInfoFetchTimeTask();
        outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = item.file;
        outer.initInfoView();
        // infoDialogShown turns true only after initInfoView, just before dialog 2 opens.
        outer.infoDialogShown = true;
        outer.showDialog(2);
    }
}
