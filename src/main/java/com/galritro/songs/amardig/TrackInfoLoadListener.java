/*
 * Relays fetcher results to the player: a loaded MediaInfo goes to
 * displayTrackInfoWithMediaInfoFetchTimer along with the track, while an error only records its
 * message.
 */
package com.galritro.songs.amardig;

final class TrackInfoLoadListener implements TrackFetcher.LoadListener {
  TrackInfoLoadListener(Audioplayer_1588855389_87082472e9 activity, AudioItem track) {
    player = activity;
    item = track;
  }

  @Override
  public final void onLoaded(MediaInfo result) {
    player.displayTrackInfoWithMediaInfoFetchTimer(item, result);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // Only codes -3 and -1 store the message in trackInfoError; any other code is dropped.
    if (-3 == errorCode || -1 == errorCode)
      player.trackInfoError = message;
  }

  final AudioItem item;
  final Audioplayer_1588855389_87082472e9 player;
}
