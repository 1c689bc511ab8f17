package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * @description Runnable that shows an error when track info could not be retrieved
 */
final class TrackInfoErrorRunnable implements Runnable {
	
	private final Audioplayer_1588856934_6c77b1f269 audioplayer;
	
	TrackInfoErrorRunnable(Audioplayer_1588856934_6c77b1f269 activity)
	{ audioplayer = activity; }

	/**
	 * Touches activity dialogs and shows a Toast, so it must run on the UI thread.
	 */
	public final void run()
	{
		audioplayer.removeDialog(3);
		
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
