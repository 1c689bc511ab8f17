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
		audioPlayer.placeEssentials();
		// Here the player is placed before the tags and ready flag, the reverse of the order in
		// the TrackInfo callback.
		audioPlayer.placePlayer();
		audioPlayer.itemTitle = item.title;
		audioPlayer.artist = "";
		audioPlayer.album = "";
		audioPlayer.genre = "";
		audioPlayer.description = "";
		audioPlayer.itemPath = item.file;
		audioPlayer.placeTags();
		audioPlayer.ready = true;
		audioPlayer.showDialog(2);
    }
}
