package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8$18
implements Runnable {

    final Audioplayer_1588856216_5ebebaf2c8 this$0;
    final AudioItem val$item;

    Audioplayer_1588856216_5ebebaf2c8$18(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // This is the fallback when there is no track info. Title and url come from the item, and
        // every other text field is empty.
        this.this$0.removeDialog(3);
        this.this$0.lock();
        this.this$0.unlock();
        // Unlike the track-info callback, these writes happen after unlock, not between lock and
        // unlock.
        this.this$0.title = this.val$item.title;
        this.this$0.artist = "";
        this.this$0.album = "";
        this.this$0.genre = "";
        this.this$0.extra = "";
        this.this$0.url = this.val$item.file;
        this.this$0.displayInfo();
        this.this$0.loaded = true;
        this.this$0.showDialog(2);
    }
}
