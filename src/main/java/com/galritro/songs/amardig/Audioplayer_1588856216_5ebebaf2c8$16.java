package com.galritro.songs.amardig;

final class Audioplayer_1588856216_5ebebaf2c8$16
implements TrackFetcher.LoadListener {

    final Audioplayer_1588856216_5ebebaf2c8 this$0;
    final AudioItem val$item;

    Audioplayer_1588856216_5ebebaf2c8$16(Audioplayer_1588856216_5ebebaf2c8 outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo) {
        this.this$0.addItem(this.val$item, mediaInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in errorMessage. Any other error code is ignored.
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
            return;
        }
    }
}
