/*
 * Player screen that hands AudioplayerActivity its own playlist service class and four helper
 * objects through factory overrides, passing itself to each. The package-private fields below are
 * the values that infoFields and mediaInfoErrorMessage return to the base class.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and track-info helpers: TrackLoadCallback,
 * TrackDetailsCallback, TrackInfoRunnable and TrackInfoFailureRunnable.
 */
public class Audioplayer_1588856299_11fb7506cd extends AudioplayerActivity {
	// The fields its helpers fill
	String statusMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean infoDialogRequested;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856299_11fb7506cd_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new TrackLoadCallback(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackDetailsCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new TrackInfoRunnable(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new TrackInfoFailureRunnable(this);
	}

	/** The helpers blank infoComment where the base's blank the year. */
	@Override
	String[] infoFields() {
		// Six entries in fixed order: title, artist, album, genre, comment, description.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Returns statusMessage as it stands, so the result is null until something assigns it.
		return statusMessage;
	}
}
