/*
 * Error path for a track info request. It closes dialog 3 and shows the unable_to_get_track_info
 * string as a long toast, with the activity as context. No track field or flag is touched, so
 * dialog 2 is not opened.
 */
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
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
