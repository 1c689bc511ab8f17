package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8$17
implements TrackInfoCallback {

    final Audioplayer_1588856216_5ebebaf2c8 this$0;
    final AudioItem val$item;

    Audioplayer_1588856216_5ebebaf2c8$17(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before any field changes, and dialog 2 is shown only after unlock.
        this.this$0.removeDialog(3);
        this.this$0.lock();
        this.this$0.title = this.val$item.title;
        // A null trackInfo leaves artist, album and genre as empty strings, never null.
        if (trackInfo != null) {
            this.this$0.artist = trackInfo.artist;
            this.this$0.album = trackInfo.album;
            this.this$0.genre = trackInfo.genre;
        } else {
            this.this$0.artist = "";
            this.this$0.album = "";
            this.this$0.genre = "";
        }
        this.this$0.extra = "";
        this.this$0.url = this.val$item.file;
        this.this$0.displayInfo();
        // loaded is set before unlock, so it changes together with the other fields.
        this.this$0.loaded = true;
        this.this$0.unlock();
        this.this$0.showDialog(2);
    }
}
