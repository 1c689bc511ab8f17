/*
 * Runnable for a failed lookup: it removes dialog 3 from the activity, then shows a long toast
 * saying the track info could not be obtained, and leaves every info field untouched.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

// Reports that the track info could not be retrieved
final class Audioplayer_1588856693_dbc45bf190_TrackInfoError implements Runnable
{
    final Audioplayer_1588856693_dbc45bf190 outer;
    
    Audioplayer_1588856693_dbc45bf190_TrackInfoError(Audioplayer_1588856693_dbc45bf190 activity) {
        this.outer = activity;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dialog 3 is removed first so it is dismissed before the
        // message appears.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
