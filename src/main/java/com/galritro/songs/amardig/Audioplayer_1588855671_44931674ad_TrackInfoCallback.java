/*
 * Callback for Audioplayer_1588855671_44931674ad that copies one item's TrackInfo into its info*
 * fields and swaps dialog 3 for dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855671_44931674ad_TrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer_1588855671_44931674ad outer;
  final AudioItem item;
  
  Audioplayer_1588855671_44931674ad_TrackInfoCallback(Audioplayer_1588855671_44931674ad activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.outer.removeDialog(3);
    // Removes the fetch timer task before the fields are written, as the fallback also does.
    this.outer.removeMediaInfoFetchTimeTask();
    this.outer.infoTitle = this.item.title;
    // A null trackInfo leaves artist, album and genre blank, so only the title and location are
    // filled. The comment is always cleared.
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
    // infoLocation takes the item's file path and is the last value infoFields returns.
    this.outer.infoLocation = this.item.file;
    this.outer.initInfoView();
    // All info fields are set before showDialog(2) is called.
    this.outer.infoDialogShown = true;
    // Runs after initInfoView and the flag, whereas the fallback calls it before filling the
    // fields.
    this.outer.prepareTrackInfoDialog();
    this.outer.showDialog(2);
  }
}
