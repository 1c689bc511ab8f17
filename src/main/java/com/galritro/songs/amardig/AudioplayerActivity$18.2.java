package com.galritro.songs.amardig;

final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$item = item;
    }

    /**
     * Fallback that shows dialog 2 with only the item's location and title; every other field is
     * empty. Here access$5500 runs before the fields are set.
     */
    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.trackInfoLocation = this.val$item.location;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoComment = "";
        this.this$0.trackInfoTitle = this.val$item.title;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
