/*
 * Handles a failed track-info fetch on outer: removes dialog 3, then shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    final Audioplayer_1588856299_11fb7506cd outer;

    TrackInfoFailureRunnable(Audioplayer_1588856299_11fb7506cd outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Dialog 3 is dismissed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
