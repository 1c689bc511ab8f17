package com.galritro.songs.amardig;

// Shows the track info dialog for an item once its track info is known
final class Audioplayer_1588856693_dbc45bf190$17 implements TrackInfoCallback
{
    final Audioplayer_1588856693_dbc45bf190 this$0;
    final AudioItem val$item;
    
    Audioplayer_1588856693_dbc45bf190$17(Audioplayer_1588856693_dbc45bf190 activity,
            AudioItem item) {
        this$0 = activity;
        val$item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is dismissed and discarded before dialog 2 is shown, so a later showDialog(3)
        // builds it anew.
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.infoTitle = this.val$item.title;
        // Null track info still shows the dialog, with empty artist, album and genre.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        // The title and file name always come from the item.
        this.this$0.infoFileName = this.val$item.file;
        this.this$0.applyTrackInfo();
        this.this$0.infoDialogShown = true;
        this.this$0.refreshViews();
        this.this$0.showDialog(2);
    }
}
