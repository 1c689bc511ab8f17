/*
 * Result handler for a track info lookup. It removes dialog 3 and the fetch timer task, writes the
 * item's title and file plus the result's tags into the player's fields, and blanks description.
 * It then builds the info view and shows dialog 2.
 */
package com.galritro.songs.amardig;

/**
 * Fills the player fields for one item from track info, then shows the track-info dialog.
 */
final class Audioplayer_1588856807_a192621fe1_TrackInfoCallback implements TrackInfoCallback
{
	final AudioItem item;
	final Audioplayer_1588856807_a192621fe1 audioPlayer;
	
	Audioplayer_1588856807_a192621fe1_TrackInfoCallback(Audioplayer_1588856807_a192621fe1 audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo infoo)
	{
		// Dialog 3 is removed before dialog 2 is shown at the end.
		audioPlayer.removeDialog(3);
		audioPlayer.removeMediaInfoFetchTimeTask();
		audioPlayer.itemTitle = item.title;
		// With no info, the tags are cleared so nothing from the previous item stays.
		if (infoo != null)
		{
			audioPlayer.artist = infoo.artist;
			audioPlayer.album = infoo.album;
			audioPlayer.genre = infoo.genre;
		}
		else
		{
			audioPlayer.artist = "";
			audioPlayer.album = "";
			audioPlayer.genre = "";
		}

		// description is blanked on every call, whatever the result.
		audioPlayer.description = "";
		// itemPath takes item.file, which infoFields returns in its last slot.
		audioPlayer.itemPath = item.file;
		audioPlayer.initInfoView();
		// ready is set before prepareTrackInfoDialog runs.
		audioPlayer.ready = true;
		audioPlayer.prepareTrackInfoDialog();
		audioPlayer.showDialog(2);
	}
}
