/*
 * Handles a track info result for one item. It removes dialog 3 and the fetch timer task, fills
 * the player's info fields, builds the info view, marks trackInfoReady, prepares the dialog and
 * shows dialog 2. The fallback runnable writes the same fields, with artist, album and genre left
 * empty.
 */
package com.galritro.songs.amardig;

final 
  class Audioplayer_1588856872_d469487caa_TrackInfoCallback
  implements TrackInfoCallback
{
  Audioplayer_1588856872_d469487caa_TrackInfoCallback(Audioplayer_1588856872_d469487caa audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  final Audioplayer_1588856872_d469487caa audioplayer;
  final AudioItem item;
  
  
  
  
  
  
  
  /**
   * Title and description always come from item. Artist, album and genre come from result, or are
   * blank when result is null.
   */
  @Override
  public final void onTrackInfo(TrackInfo result)
  {
    audioplayer.removeDialog(3);
    audioplayer.removeMediaInfoFetchTimeTask();
    
    audioplayer.infoTitle = item.title;
    if (result != null)
    {
      audioplayer.infoArtist = result.artist;
      audioplayer.infoAlbum = result.album;
      audioplayer.infoGenre = result.genre;
    }
    else
    {
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoGenre = "";
    }
    // infoComment is blanked on every call, whatever the result.
    audioplayer.infoComment = "";
    audioplayer.infoDescription = item.description;
    
    audioplayer.initInfoView();
    // trackInfoReady is set only after every info field has been assigned, and before dialog 2 is
    // shown.
    audioplayer.trackInfoReady = true;
    audioplayer.prepareTrackInfoDialog();
    
    audioplayer.showDialog(2);
  }
}
