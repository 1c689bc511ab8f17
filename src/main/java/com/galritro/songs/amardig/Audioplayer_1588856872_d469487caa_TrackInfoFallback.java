/*
 * Runnable that shows the info dialog for an item when no track details are available. It takes
 * the same steps as the callback but leaves the tags blank.
 */
package com.galritro.songs.amardig;

final 
  class Audioplayer_1588856872_d469487caa_TrackInfoFallback
  implements Runnable
{
  Audioplayer_1588856872_d469487caa_TrackInfoFallback(Audioplayer_1588856872_d469487caa audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  final Audioplayer_1588856872_d469487caa audioplayer;
  final AudioItem item;
  /**
   * This fills the same fields as the track-info callback without a result. Artist, album, genre
   * and comment stay empty, and title and description come from item.
   */
  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    audioplayer.removeMediaInfoFetchTimeTask();
    // prepareTrackInfoDialog is called here before the fields and trackInfoReady are set, whereas
    // the callback calls it after them.
    audioplayer.prepareTrackInfoDialog();
    audioplayer.infoTitle = item.title;
    audioplayer.infoArtist = "";
    audioplayer.infoAlbum = "";
    audioplayer.infoGenre = "";
    audioplayer.infoComment = "";
    audioplayer.infoDescription = item.description;
    audioplayer.initInfoView();
    audioplayer.trackInfoReady = true;
    audioplayer.showDialog(2);
  }
}
