/*
 * Turns a TrackInfo result for one item into the track info dialog. It removes dialog 3 and the
 * fetch timer task, copies the item's title and file and the result's artist, album and genre into
 * the activity's info fields, then builds the view and shows dialog 2. The fallback runnable
 * writes the same activity fields, with the tags left blank.
 */
package com.galritro.songs.amardig;

// Shows the track info dialog for an item once its track info is known
final class Audioplayer_1588856693_dbc45bf190_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1588856693_dbc45bf190 outer;
    final AudioItem item;
    
    Audioplayer_1588856693_dbc45bf190_TrackInfoCallback(Audioplayer_1588856693_dbc45bf190 activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is dismissed and discarded before dialog 2 is shown, so a later showDialog(3)
        // builds it anew.
        this.outer.removeDialog(3);
        this.outer.removeMediaInfoFetchTimeTask();
        this.outer.infoTitle = this.item.title;
        // Null track info still shows the dialog, with empty artist, album and genre.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        // infoComment is blanked on every call, whether or not track info arrived.
        this.outer.infoComment = "";
        // The title and file name always come from the item.
        this.outer.infoFileName = this.item.file;
        // The steps run in a fixed order: fields first, then initInfoView, the flag,
        // prepareTrackInfoDialog and finally showDialog(2). If any of the later calls reads the
        // fields, it sees this item's values.
        this.outer.initInfoView();
        this.outer.infoDialogShown = true;
        this.outer.prepareTrackInfoDialog();
        this.outer.showDialog(2);
    }
}
