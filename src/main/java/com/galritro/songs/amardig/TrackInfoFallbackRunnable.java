/*
 * Shows dialog 2 for an item using only its title and file, in place of dialog 3. Dialog 3 and the
 * fetch timer task are removed first, then prepareTrackInfoDialog runs, the about fields are
 * filled, initInfoView runs, and aboutTrackReady is set just before showDialog(2).
 */
package com.galritro.songs.amardig;

/**
 * @description Runnable that shows the track info dialog without fetched details
 */
final class TrackInfoFallbackRunnable implements Runnable {
	
	private final AudioItem item;
	private final Audioplayer_1588856934_6c77b1f269 audioplayer;
	
	TrackInfoFallbackRunnable(Audioplayer_1588856934_6c77b1f269 activity, AudioItem audioItem)
	{ audioplayer = activity; item = audioItem; }

	@Override
	public final void run()
	{ audioplayer.removeDialog(3);
	
	audioplayer.removeMediaInfoFetchTimeTask();
	audioplayer.prepareTrackInfoDialog();
	audioplayer.aboutTitle = item.title;
	// Only title and file are known here. The other fields are cleared so the dialog shows nothing
	// left over from an earlier track.
	audioplayer.aboutArtist = "";
	audioplayer.aboutAlbum = "";
	audioplayer.aboutGenre = "";
	audioplayer.aboutComment = "";
	// The file shows where the track is, in place of the tags that were never fetched.
	audioplayer.aboutFile = item.file;
	audioplayer.initInfoView();
	audioplayer.aboutTrackReady = true;
	audioplayer.showDialog(2); }

}
