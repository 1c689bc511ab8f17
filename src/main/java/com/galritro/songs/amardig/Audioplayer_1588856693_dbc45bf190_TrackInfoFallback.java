/*
 * Runnable for an item with no track details. It follows the same dialog sequence as the track
 * info callback but fills only the title and file name, blanking artist, album, genre and comment.
 */
package com.galritro.songs.amardig;

// Shows the track info dialog for an item without any track details
final class Audioplayer_1588856693_dbc45bf190_TrackInfoFallback implements Runnable
{
    final Audioplayer_1588856693_dbc45bf190 outer;
    final AudioItem item;
    
    Audioplayer_1588856693_dbc45bf190_TrackInfoFallback(Audioplayer_1588856693_dbc45bf190 activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same dialog flow as for fetched info, but every field except the title and file name is
        // left empty.
        this.outer.removeDialog(3);
        this.outer.removeMediaInfoFetchTimeTask();
        // Unlike in the callback, prepareTrackInfoDialog runs here before the info fields are
        // assigned and before infoDialogShown is set.
        this.outer.prepareTrackInfoDialog();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoFileName = this.item.file;
        this.outer.initInfoView();
        // The flag is set before showDialog(2).
        this.outer.infoDialogShown = true;
        this.outer.showDialog(2);
    }
}
