/*
 * Load listener for one item on Audioplayer_1588855671_44931674ad. It passes successful media info
 * to the base together with that item and keeps some error messages in trackInfoMessage.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855671_44931674ad_MediaInfoListener
  implements TrackFetcher.LoadListener
{
  final Audioplayer_1588855671_44931674ad outer;
  final AudioItem item;
  
  Audioplayer_1588855671_44931674ad_MediaInfoListener(Audioplayer_1588855671_44931674ad activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(MediaInfo mediaInfo)
  {
    // The item is passed with the info so the base handles the track this listener was made for.
    this.outer.displayTrackInfoWithMediaInfoFetchTimer(this.item, mediaInfo);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep the message. Every other code is ignored.
    if ((code == -3) || (code == -1)) {
      this.outer.trackInfoMessage = message;
    }
  }
}
