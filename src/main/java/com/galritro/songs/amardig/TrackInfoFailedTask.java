/*
 * Runs on the player when no track info will be shown; the player is also the toast's context.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast. It leaves isInfoReady unchanged and never opens dialog 2.
 */
final class TrackInfoFailedTask implements Runnable {
    final Audioplayer_1588855480_b60332449c audioplayer;

    TrackInfoFailedTask(Audioplayer_1588855480_b60332449c audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        // The dialog is removed before the toast appears.
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
