package com.galritro.songs.amardig;

final class AudioplayerActivity$17 implements TrackInfoCallback
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$17(AudioplayerActivity outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$item = item;
    }

    /**
     * Removes dialog 3, fills the track-info fields for the captured item, then shows dialog 2.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        this.this$0.trackInfoLocation = this.val$item.location;
        if (trackInfo != null)
        {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else
        {
            // A null trackInfo leaves artist, album and year empty rather than null.
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The comment is always cleared.
        this.this$0.trackInfoComment = "";
        this.this$0.trackInfoTitle = this.val$item.title;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
