package com.galritro.songs.amardig;

final class Audioplayer_1588855671_44931674ad$17
  implements TrackInfoCallback
{
  final Audioplayer_1588855671_44931674ad this$0;
  final AudioItem val$item;
  
  Audioplayer_1588855671_44931674ad$17(Audioplayer_1588855671_44931674ad activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audioplayer_1588855671_44931674ad.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    // A null trackInfo leaves artist, album and genre blank, so only the title and location are
    // filled. The comment is always cleared.
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.val$item.file;
    Audioplayer_1588855671_44931674ad.access$5100(this.this$0);
    // All info fields are set before showDialog(2) is called.
    this.this$0.infoDialogShown = true;
    Audioplayer_1588855671_44931674ad.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
