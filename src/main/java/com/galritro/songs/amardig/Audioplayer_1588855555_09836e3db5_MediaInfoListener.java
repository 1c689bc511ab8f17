/*
 * Receives one fetch result for Audioplayer_1588855555_09836e3db5. A success goes to the base's
 * displayTrackInfoWithMediaInfoFetchTimer with the kept item. A qualifying failure is stored in
 * trackInfoMessage, which mediaInfoErrorMessage returns.
 */
package com.galritro.songs.amardig;

/**
 * Listener for one track fetch. It keeps the item so that media info is passed on with the track
 * that was requested.
 */
final class Audioplayer_1588855555_09836e3db5_MediaInfoListener
  implements TrackFetcher.LoadListener
{
  final Audioplayer_1588855555_09836e3db5 outer;
  final AudioItem item;
  
  Audioplayer_1588855555_09836e3db5_MediaInfoListener(Audioplayer_1588855555_09836e3db5 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // only the messages for codes -3 and -1 are kept
    if ((code != -3) && (code != -1)) {
      return;
    }
    // Overwrites any message stored by an earlier error.
    this.outer.trackInfoMessage = message;
  }
  
  @Override
  public final void onLoaded(MediaInfo mediaInfo)
  {
    this.outer.displayTrackInfoWithMediaInfoFetchTimer(this.item, mediaInfo);
  }
}
