/*
 * Callback that fills the player's track-info fields when a lookup finishes: title and description
 * come from the AudioItem, and artist, album and year come from the result. The info view is
 * rebuilt before dialog 2 is shown.
 */
package com.galritro.songs.amardig;

final class TrackInfoReceiver implements TrackInfoCallback {
  TrackInfoReceiver(Audioplayer_1588855389_87082472e9 activity, AudioItem track) {
    player = activity;
    item = track;
  }

  @Override
  public final void onTrackInfo(TrackInfo result) {
    player.removeDialog(3);
    player.removeMediaInfoFetchTimeTask();

    player.trackTitle = item.title;

    // A null result leaves artist, album and year as empty strings rather than null.
    if (result != null) {
      player.trackArtist = result.artist;
      player.trackAlbum = result.album;
      player.trackYear = result.year;
    } else {
      player.trackArtist = "";
      player.trackAlbum = "";
      player.trackYear = "";
    }

    player.trackComment = "";
    player.trackDescription = item.description;
    player.initInfoView();
    player.trackInfoReady = true;

    player.prepareTrackInfoDialog();
    player.showDialog(2);
  }

  final AudioItem item;
  final Audioplayer_1588855389_87082472e9 player;
}
