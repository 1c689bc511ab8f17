/*
 * Callback that copies one item's TrackInfo into the info* fields of
 * Audioplayer_1588855878_2f6933796d, taking the year rather than the genre, then closes dialog 3
 * and opens dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855878_2f6933796d_TrackInfoCallback implements TrackInfoCallback {

    final Audioplayer_1588855878_2f6933796d outer; final AudioItem item;

    Audioplayer_1588855878_2f6933796d_TrackInfoCallback(Audioplayer_1588855878_2f6933796d outer,
            AudioItem item) {

        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo entry) {

        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        outer.removeDialog(3);
        // Removes the fetch timer task before any field is written.
        outer.removeMediaInfoFetchTimeTask();
        outer.infoTitle = item.title;
        // With no entry, artist, album and year become empty strings rather than keeping values
        // from an earlier track.
        if (entry != null) {
            outer.infoArtist = entry.artist;
            outer.infoAlbum = entry.album;
            outer.infoYear = entry.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        // The item's file path goes into infoPath, which infoFields returns last.
        outer.infoPath = item.file;
        outer.initInfoView();
        // The flag is set before showDialog(2).
        outer.infoDialogShown = true;
        // Runs after initInfoView and the flag, so it sees the values just written.
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }

}
