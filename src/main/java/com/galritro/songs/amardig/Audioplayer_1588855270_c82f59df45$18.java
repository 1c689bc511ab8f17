package com.galritro.songs.amardig;

/**
 * Same as the TrackInfo callback with no info: title and URL come from the item and the other
 * fields are blank. Here prepareDetailsView runs before the fields are set.
 */
final class Audioplayer_1588855270_c82f59df45$18 implements Runnable {
    final Audioplayer_1588855270_c82f59df45 this$0;
    final AudioItem val$item;

    Audioplayer_1588855270_c82f59df45$18(Audioplayer_1588855270_c82f59df45 audioplayer_1588855270_c82f59df45, AudioItem audioitem)
    {
        this$0 = audioplayer_1588855270_c82f59df45;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1588855270_c82f59df45.clearTrackInfo(this$0);
        Audioplayer_1588855270_c82f59df45.prepareDetailsView(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackExtra = "";
        this$0.trackUrl = val$item.file;
        Audioplayer_1588855270_c82f59df45.showTrackDetails(this$0);
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }
}
