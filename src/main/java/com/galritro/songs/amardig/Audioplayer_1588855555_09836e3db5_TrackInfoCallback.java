/*
 * Callback that copies one item's TrackInfo into the info* fields of
 * Audioplayer_1588855555_09836e3db5, then closes dialog 3 and opens dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855555_09836e3db5_TrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer_1588855555_09836e3db5 outer;
  final AudioItem item;
  
  Audioplayer_1588855555_09836e3db5_TrackInfoCallback(Audioplayer_1588855555_09836e3db5 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  /**
   * A null trackInfo still opens dialog 2, with title and path taken from the item and empty
   * artist, album and genre. hasTrackInfo is set before the dialog is refreshed.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    // Removes the fetch timer task before any field changes, as the fallback does.
    this.outer.removeMediaInfoFetchTimeTask();
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    // The item's file path goes into infoPath, which infoFields returns last.
    this.outer.infoPath = this.item.file;
    this.outer.initInfoView();
    
    this.outer.hasTrackInfo = true;
    
    // Called after the fields and the flag are set, so it sees this item's values.
    this.outer.prepareTrackInfoDialog();
    this.outer.showDialog(2);
  }
}
