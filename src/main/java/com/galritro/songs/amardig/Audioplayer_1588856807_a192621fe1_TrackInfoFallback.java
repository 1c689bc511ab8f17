/*
 * Runnable used in place of a lookup result. It follows the callback's steps: it removes dialog 3
 * and the fetch timer task, initialises the info view and shows dialog 2. Unlike the callback, it
 * fills the player's fields only from the item.
 */
package com.galritro.songs.amardig;

/**
 * Shows the item with title and path only, leaving every tag empty.
 */
final class Audioplayer_1588856807_a192621fe1_TrackInfoFallback implements Runnable
{
	final AudioItem item;
	final Audioplayer_1588856807_a192621fe1 audioPlayer;
	
	Audioplayer_1588856807_a192621fe1_TrackInfoFallback(Audioplayer_1588856807_a192621fe1 audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}

	@Override
    public final void run()
    {
		audioPlayer.removeDialog(3);
		audioPlayer.removeMediaInfoFetchTimeTask();
		// Here prepareTrackInfoDialog runs before the fields and ready flag are set, the reverse of
		// the order in the TrackInfo callback.
		audioPlayer.prepareTrackInfoDialog();
		audioPlayer.itemTitle = item.title;
		audioPlayer.artist = "";
		audioPlayer.album = "";
		audioPlayer.genre = "";
		audioPlayer.description = "";
		// The path comes from item.file, as in the callback.
		audioPlayer.itemPath = item.file;
		audioPlayer.initInfoView();
		audioPlayer.ready = true;
		audioPlayer.showDialog(2);
    }
}
