package com.galritro.songs.amardig;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

	final AudioplayerActivity outer;

	AudioplayerActivity$19(AudioplayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Closes dialog 3 before showing the long error toast.
		outer.removeDialog(3);
		Toast.makeText(outer,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
