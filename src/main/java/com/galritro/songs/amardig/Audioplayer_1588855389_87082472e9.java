/*
 * Player screen whose factory methods each build a fresh helper bound to this activity and, for
 * three of them, to the item. The base then reads results back through infoFields and
 * mediaInfoErrorMessage. The error text lives in this class's trackInfoError, and trackComment is
 * an extra field beside the base's track fields.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and helpers (TrackInfoLoadListener, TrackInfoReceiver,
 * DefaultTrackInfoTask, TrackInfoErrorTask); its info dialog shows the year and no genre.
 */
public class Audioplayer_1588855389_87082472e9 extends AudioplayerActivity {
	// The fields its helpers fill beside the base's track fields and trackInfoReady
	String trackInfoError;
	/**
	 * Read back as the fourth entry of infoFields.
	 */
	String trackComment;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855389_87082472e9_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new TrackInfoLoadListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoReceiver(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new DefaultTrackInfoTask(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new TrackInfoErrorTask(this);
	}

	/** Its helpers fill the year and blank trackComment where the base's fill the genre. */
	@Override
	String[] infoFields() {
		// trackComment fills the fourth slot and trackYear the fifth. A new array is built on each
		// call, so it reflects the fields at that moment.
		return new String[] { trackTitle, trackArtist, trackAlbum, trackComment, trackYear, trackDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Reads this screen's own trackInfoError field rather than the base's loadErrorMessage.
		return trackInfoError;
	}
}
