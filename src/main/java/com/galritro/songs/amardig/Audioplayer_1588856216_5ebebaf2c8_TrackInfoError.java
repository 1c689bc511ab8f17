/*
 * Runnable for a failed track-info request: it closes dialog 3 on the outer screen and shows a
 * long toast, leaving every info field and loaded unchanged.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588856216_5ebebaf2c8_TrackInfoError
implements Runnable {

    final Audioplayer_1588856216_5ebebaf2c8 outer;

    Audioplayer_1588856216_5ebebaf2c8_TrackInfoError(Audioplayer_1588856216_5ebebaf2c8 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dialog 3 is removed before the toast appears.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
