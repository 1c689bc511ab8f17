package com.galritro.songs.amardig;

/**
 * Receives the tags read from a track, on the UI thread.
 */
interface TrackInfoCallback {
	void onTrackInfo(TrackInfo info);
}
