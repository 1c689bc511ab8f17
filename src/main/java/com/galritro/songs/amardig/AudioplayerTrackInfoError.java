package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user track info could not be fetched.
 */
final class AudioplayerTrackInfoError implements Runnable {
	final AudioplayerActivity outer;

	AudioplayerTrackInfoError(
			AudioplayerActivity activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
