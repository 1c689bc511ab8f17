/*
 * Runnable that fills the player's track-info fields from the AudioItem alone, leaving artist,
 * album, year and comment empty, then marks the info ready and shows dialog 2 after removing
 * dialog 3.
 */
package com.galritro.songs.amardig;

final class DefaultTrackInfoTask implements Runnable {
  DefaultTrackInfoTask(Audioplayer_1588855389_87082472e9 activity, AudioItem track) {
    player = activity;
    item = track;
  }

  @Override
  public final void run() {
    player.removeDialog(3);
    player.removeMediaInfoFetchTimeTask();
    player.prepareTrackInfoDialog();
    player.trackTitle = item.title;
    player.trackArtist = "";
    player.trackAlbum = "";
    player.trackYear = "";
    player.trackComment = "";
    player.trackDescription = item.description;
    player.initInfoView();
    player.trackInfoReady = true;
    player.showDialog(2);
  }

  final AudioItem item;
  final Audioplayer_1588855389_87082472e9 player;
}
