/*
 * Per-fetch listener: a successful load goes to displayTrackInfoWithMediaInfoFetchTimer with the
 * item given at construction. Errors can only leave a message in the player's errorMessage, which
 * mediaInfoErrorMessage returns.
 */
package com.galritro.songs.amardig;

/**
 * Forwards track info for one item to the player and keeps only some error messages.
 */
final class Audioplayer_1588856807_a192621fe1_MediaInfoListener implements TrackFetcher.LoadListener
{
	final AudioItem item;
	final Audioplayer_1588856807_a192621fe1 audioPlayer;
	
	Audioplayer_1588856807_a192621fe1_MediaInfoListener(Audioplayer_1588856807_a192621fe1 audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onLoaded(MediaInfo infoo)
	{
		audioPlayer.displayTrackInfoWithMediaInfoFetchTimer(item, infoo);
	}

	@Override
	public final void onError(String error, int value)
	{
		// Only codes -3 and -1 set errorMessage. Other codes are ignored.
		if (value == -3 || value == -1) 
			audioPlayer.errorMessage = error;
	}
}
