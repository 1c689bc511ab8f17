/*
 * Player screen that plugs in its own four track-info helpers and stores what they produce in its
 * info* fields. This screen keeps a year field where similar screens keep a genre.
 */
package com.galritro.songs.amardig;

/**
 * An audio player screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588855809_65fafd9207 extends AudioplayerActivity {
	// The fields its helpers fill
	String trackInfoError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoPath;
	/**
	 * Set to true by the callback and the fallback just before dialog 2 is shown.
	 */
	boolean infoDialogShown;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855809_65fafd9207_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588855809_65fafd9207_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588855809_65fafd9207_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588855809_65fafd9207_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588855809_65fafd9207_TrackInfoError(this);
	}

	@Override
	String[] infoFields() {
		// The fourth slot is null and infoYear is fifth; infoComment is not returned, and infoPath
		// comes last.
		return new String[] { infoTitle, infoArtist, infoAlbum, null, infoYear, infoPath };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Returns the message the listener keeps for codes -3 or -1.
		return trackInfoError;
	}
}
