/*
 * Runnable for a failed lookup: it removes dialog 3 and shows a long toast from
 * unable_to_get_track_info, leaving the screen's info fields and showingTrackInfo untouched.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588857047_3275869d0a_TrackInfoError implements Runnable
{
    final Audioplayer_1588857047_3275869d0a outer;

    Audioplayer_1588857047_3275869d0a_TrackInfoError(Audioplayer_1588857047_3275869d0a audioplayer)
    {
        this.outer = audioplayer;
    }

    @Override
    public final void run()
    {
    	// Dialog 3 is removed before the failure message appears.
    	outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
