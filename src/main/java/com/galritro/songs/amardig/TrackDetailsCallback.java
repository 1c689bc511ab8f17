/*
 * Takes a track's tags, fills the outer player's info fields from the item and the tags, then
 * replaces dialog 3 with dialog 2. The order matters: removeMediaInfoFetchTimeTask runs first,
 * every field is set before initInfoView, and infoDialogRequested is set before
 * prepareTrackInfoDialog and showDialog.
 */
package com.galritro.songs.amardig;

final class TrackDetailsCallback implements TrackInfoCallback {
    final Audioplayer_1588856299_11fb7506cd outer;
    final AudioItem item;

    TrackDetailsCallback(Audioplayer_1588856299_11fb7506cd outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo details) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        outer.removeMediaInfoFetchTimeTask();
        // The title and description always come from the item, never from the tags.
        outer.infoTitle = item.title;
        // With null details, artist, album and genre are blanked and the dialog is still shown.
        if (details != null) {
            outer.infoArtist = details.artist;
            outer.infoAlbum = details.album;
            outer.infoGenre = details.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment is blanked whether or not details arrived, and year is never copied.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.initInfoView();
        // Set before showDialog so dialog creation can see the request.
        outer.infoDialogRequested = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
