package com.galritro.songs.amardig;

/**
 * Shows details for the item once info arrives: dialog 3 is removed first and dialog 2 shown last.
 * A null TrackInfo leaves artist, album and genre empty instead of keeping earlier values.
 */
final class Audioplayer_1588855270_c82f59df45$17 implements TrackInfoCallback {
    final Audioplayer_1588855270_c82f59df45 this$0;
    final AudioItem val$item;

    Audioplayer_1588855270_c82f59df45$17(Audioplayer_1588855270_c82f59df45 audioplayer_1588855270_c82f59df45, AudioItem audioitem)
    {
        this$0 = audioplayer_1588855270_c82f59df45;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1588855270_c82f59df45.clearTrackInfo(this$0);
        this$0.trackTitle = val$item.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackExtra = "";
        this$0.trackUrl = val$item.file;
        Audioplayer_1588855270_c82f59df45.showTrackDetails(this$0);
        this$0.infoLoaded = true;
        Audioplayer_1588855270_c82f59df45.prepareDetailsView(this$0);
        this$0.showDialog(2);
    }
}
