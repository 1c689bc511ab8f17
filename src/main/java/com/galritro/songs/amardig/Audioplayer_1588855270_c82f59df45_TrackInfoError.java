/*
 * Error runnable for Audioplayer_1588855270_c82f59df45. It closes dialog 3 and shows the
 * unable_to_get_track_info text as a long toast. It leaves errorMessage, the track fields and
 * infoLoaded as they were.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1588855270_c82f59df45_TrackInfoError implements Runnable {
    final Audioplayer_1588855270_c82f59df45 outer;

    Audioplayer_1588855270_c82f59df45_TrackInfoError(Audioplayer_1588855270_c82f59df45 activity)
    {
        this.outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
