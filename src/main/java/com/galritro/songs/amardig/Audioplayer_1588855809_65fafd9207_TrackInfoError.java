/*
 * Error path for Audioplayer_1588855809_65fafd9207. It reports the failure with the
 * unable_to_get_track_info string and leaves every info field and infoDialogShown unchanged.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast instead of opening dialog 2.
 */
final class Audioplayer_1588855809_65fafd9207_TrackInfoError implements Runnable {
	final Audioplayer_1588855809_65fafd9207 owner;
Audioplayer_1588855809_65fafd9207_TrackInfoError(Audioplayer_1588855809_65fafd9207 owner) {
this.owner = owner;
}

@Override
public final void run() {
owner.removeDialog(3);
Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
