/*
 * Bridges one TrackFetcher load to the player. On success it passes the loaded MediaInfo, with the
 * item captured at construction, to displayTrackInfoWithMediaInfoFetchTimer. On failure it may
 * store the message in errorMessage, which the player's mediaInfoErrorMessage returns.
 */
package com.galritro.songs.amardig;

final 
  class Audioplayer_1588856872_d469487caa_MediaInfoListener
  implements TrackFetcher.LoadListener
{
  /**
   * This listener for fetching item's track forwards the fetched MediaInfo back to the player.
   */
  Audioplayer_1588856872_d469487caa_MediaInfoListener(Audioplayer_1588856872_d469487caa audioplayer, AudioItem  item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  final Audioplayer_1588856872_d469487caa audioplayer;
  final AudioItem  item;
  
  
  
  
  
  
  
  @Override
  public final void onLoaded(MediaInfo result)
  {
    audioplayer.displayTrackInfoWithMediaInfoFetchTimer(item, result);
  }
  
  @Override
  public final void onError(String message, int status)
  {
    // Only statuses -3 and -1 record the message in errorMessage, and all other statuses are ignored.
    if ((status == -3) || (status == -1))
    {
      audioplayer.errorMessage = message;
    }
  }
}
