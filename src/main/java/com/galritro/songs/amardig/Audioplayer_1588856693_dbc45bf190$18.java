package com.galritro.songs.amardig;

// Shows the track info dialog for an item without any track details
final class Audioplayer_1588856693_dbc45bf190$18 implements Runnable
{
    final Audioplayer_1588856693_dbc45bf190 this$0;
    final AudioItem val$item;
    
    Audioplayer_1588856693_dbc45bf190$18(Audioplayer_1588856693_dbc45bf190 activity,
            AudioItem item) {
        this$0 = activity;
        val$item = item;
    }
    
    @Override
    public final void run() {
        // Same dialog flow as for fetched info, but every field except the title and file name is
        // left empty.
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.refreshViews();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoFileName = this.val$item.file;
        this.this$0.applyTrackInfo();
        // The flag is set before showDialog(2).
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}
