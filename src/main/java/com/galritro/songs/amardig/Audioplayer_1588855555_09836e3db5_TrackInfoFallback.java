/*
 * Runnable that opens the info dialog of Audioplayer_1588855555_09836e3db5 from the AudioItem
 * alone. Artist, album, genre and comment are left blank.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855555_09836e3db5_TrackInfoFallback
  implements Runnable
{
  final Audioplayer_1588855555_09836e3db5 outer;
  final AudioItem item;
  
  Audioplayer_1588855555_09836e3db5_TrackInfoFallback(Audioplayer_1588855555_09836e3db5 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  /**
   * Fills the info from the item alone and leaves the tag fields blank. prepareTrackInfoDialog
   * runs before these fields are set.
   */
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Removes the fetch timer task before dialog 2 opens, as the callback does.
    this.outer.removeMediaInfoFetchTimeTask();
    this.outer.prepareTrackInfoDialog();
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.file;
    this.outer.initInfoView();
    
    // Set to true just as in the callback, so both paths leave the same flag state before
    // showDialog(2).
    this.outer.hasTrackInfo = true;
    
    this.outer.showDialog(2);
  }
}
