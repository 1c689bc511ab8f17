/*
 * Error runnable for Audioplayer_1588855878_2f6933796d. It closes dialog 3, shows a long toast and
 * changes no info field or flag.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588855878_2f6933796d_TrackInfoError implements Runnable {

    final Audioplayer_1588855878_2f6933796d outer;

    Audioplayer_1588855878_2f6933796d_TrackInfoError(Audioplayer_1588855878_2f6933796d outer) {

        this.outer = outer;
    }

    @Override
    public final void run() {

        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
