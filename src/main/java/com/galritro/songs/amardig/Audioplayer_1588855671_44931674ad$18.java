package com.galritro.songs.amardig;

final class Audioplayer_1588855671_44931674ad$18
  implements Runnable
{
  final Audioplayer_1588855671_44931674ad this$0;
  final AudioItem val$item;
  
  Audioplayer_1588855671_44931674ad$18(Audioplayer_1588855671_44931674ad activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1588855671_44931674ad.access$5300(this.this$0);
    // Here this runs before the fields are set, unlike the callback path.
    Audioplayer_1588855671_44931674ad.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.val$item.file;
    Audioplayer_1588855671_44931674ad.access$5100(this.this$0);
    this.this$0.infoDialogShown = true;
    this.this$0.showDialog(2);
  }
}
