/*
 * Runnable used when track info cannot be got: it removes dialog 3, then shows a long toast with
 * the unable_to_get_track_info string, without touching the player's info fields or ready flag.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be got.
 */
final class Audioplayer_1588856807_a192621fe1_TrackInfoError implements Runnable
{
	final Audioplayer_1588856807_a192621fe1 audioPlayer;
	
	Audioplayer_1588856807_a192621fe1_TrackInfoError(Audioplayer_1588856807_a192621fe1 audioPlayer)
	{
		this.audioPlayer = audioPlayer;
	}

	@Override
    public final void run()
    {
		audioPlayer.removeDialog(3);
		// Toast.makeText needs a thread with a Looper, such as the main thread.
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
