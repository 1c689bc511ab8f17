package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8_TrackInfoCallback
implements TrackInfoCallback {

    final Audioplayer_1588856216_5ebebaf2c8 outer;
    final AudioItem item;

    Audioplayer_1588856216_5ebebaf2c8_TrackInfoCallback(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before any field changes, and dialog 2 is shown only after unlock.
        this.outer.removeDialog(3);
        this.outer.lock();
        this.outer.title = this.item.title;
        // A null trackInfo leaves artist, album and genre as empty strings, never null.
        if (trackInfo != null) {
            this.outer.artist = trackInfo.artist;
            this.outer.album = trackInfo.album;
            this.outer.genre = trackInfo.genre;
        } else {
            this.outer.artist = "";
            this.outer.album = "";
            this.outer.genre = "";
        }
        this.outer.extra = "";
        this.outer.url = this.item.file;
        this.outer.displayInfo();
        // loaded is set before unlock, so it changes together with the other fields.
        this.outer.loaded = true;
        this.outer.unlock();
        this.outer.showDialog(2);
    }
}
