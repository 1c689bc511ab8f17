/*
 * Player screen that keeps its info in its own info* fields instead of the base's track* fields,
 * so everything the dialog shows must come through infoFields. The factory overrides bind each new
 * helper to this activity and, for three of them, to the item being shown.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and helpers (TrackFetchCallback, TrackInfoLoadedListener,
 * TrackInfoFallbackTask, TrackInfoFailedTask).
 */
public class Audioplayer_1588855480_b60332449c extends AudioplayerActivity {
	// The fields its helpers fill
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean isInfoReady;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855480_b60332449c_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new TrackFetchCallback(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoLoadedListener(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new TrackInfoFallbackTask(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new TrackInfoFailedTask(this);
	}

	/** Its helpers blank infoComment where the base's blank the year. */
	@Override
	String[] infoFields() {
		// Returns the six info* values in a fixed order, with infoComment fifth; a field that is
		// still null stays null in the array.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Exposes this screen's errorMessage field to the base class.
		return errorMessage;
	}
}
