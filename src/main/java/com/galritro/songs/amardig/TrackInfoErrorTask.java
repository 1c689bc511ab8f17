/*
 * Runnable that removes the player's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1588855389_87082472e9 player;

	TrackInfoErrorTask(final Audioplayer_1588855389_87082472e9 activity) {
		this.player = activity;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
