/*
 * Runnable for a failed track-info request on the screen given at construction; it never opens
 * dialog 2.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588856638_439feb11ab_TrackInfoError implements Runnable {
	final Audioplayer_1588856638_439feb11ab outer;
	
	Audioplayer_1588856638_439feb11ab_TrackInfoError(Audioplayer_1588856638_439feb11ab owner) {
		this.outer = owner;
	}
	
	@Override
	public final void run() {
		// Dismisses dialog 3 and shows a long toast. None of the info fields or infoReady are
		// touched.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
}
