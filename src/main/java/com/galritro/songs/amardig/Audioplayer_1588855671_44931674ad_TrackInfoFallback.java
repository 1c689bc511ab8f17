/*
 * Runnable that fills the info dialog of Audioplayer_1588855671_44931674ad from the item alone.
 * The title and file location are kept; artist, album, genre and comment are blank.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855671_44931674ad_TrackInfoFallback
  implements Runnable
{
  final Audioplayer_1588855671_44931674ad outer;
  final AudioItem item;
  
  Audioplayer_1588855671_44931674ad_TrackInfoFallback(Audioplayer_1588855671_44931674ad activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.removeMediaInfoFetchTimeTask();
    // Here this runs before the fields are set, unlike the callback path.
    this.outer.prepareTrackInfoDialog();
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.file;
    this.outer.initInfoView();
    // Set to true as in the callback, so both paths leave infoDialogShown the same before
    // showDialog(2).
    this.outer.infoDialogShown = true;
    this.outer.showDialog(2);
  }
}
