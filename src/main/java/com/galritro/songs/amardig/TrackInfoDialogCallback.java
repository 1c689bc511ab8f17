/*
 * Fills the player activity's track-info fields from an item and its fetched info, removes dialog
 * 3 and the fetch timer task, then shows dialog 2.
 */
package com.galritro.songs.amardig;

/**
 * @description Callback that fills in and shows the track info dialog
 */
final class TrackInfoDialogCallback implements TrackInfoCallback {
	
	private final AudioItem item;
	private final Audioplayer_1588856934_6c77b1f269 audioplayer;
	
	TrackInfoDialogCallback(Audioplayer_1588856934_6c77b1f269 activity, AudioItem audioItem)
	{ audioplayer = activity; item = audioItem; }
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{ audioplayer.removeDialog(3);
	
	audioplayer.removeMediaInfoFetchTimeTask();
	audioplayer.aboutTitle = item.title;
	// A null trackInfo still opens the dialog, with artist, album and genre set to empty strings.
	if (trackInfo != null)
	{ audioplayer.aboutArtist = trackInfo.artist;
	audioplayer.aboutAlbum = trackInfo.album;
	audioplayer.aboutGenre = trackInfo.genre; }
	else
	{ audioplayer.aboutArtist = "";
	audioplayer.aboutAlbum = "";
	audioplayer.aboutGenre = ""; }
	audioplayer.aboutComment = "";
	audioplayer.aboutFile = item.file;
	audioplayer.initInfoView();
	// Set before prepareTrackInfoDialog and showDialog(2) run, so the flag is already true while
	// the dialog is built.
	audioplayer.aboutTrackReady = true;
	audioplayer.prepareTrackInfoDialog();
	audioplayer.showDialog(2); }

}
