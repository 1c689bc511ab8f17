/*
 * Runnable for a failed lookup that removes dialog 3 and shows a long toast from the
 * unable_to_get_track_info string.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_Player_TrackInfoError implements Runnable {
    final Audioplayer_Player outer;

    Audioplayer_Player_TrackInfoError(Audioplayer_Player activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed and a toast replaces the info dialog, so no track fields are updated.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
