/*
 * Player screen that plugs in its own four track-info helpers and keeps their output in its info*
 * fields and errorMessage. The base reads these back through infoFields and mediaInfoErrorMessage,
 * so both getters must name the fields the helpers write.
 */
package com.galritro.songs.amardig;

/**
 * An audio player screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588855878_2f6933796d extends AudioplayerActivity {
	// The fields its helpers fill
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoPath;
	/**
	 * Set to true by the callback and the fallback before dialog 2 is shown.
	 */
	boolean infoDialogShown;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855878_2f6933796d_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588855878_2f6933796d_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588855878_2f6933796d_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588855878_2f6933796d_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588855878_2f6933796d_TrackInfoError(this);
	}

	@Override
	String[] infoFields() {
		// The fourth slot is null and infoYear is fifth; infoComment is not returned, and
		// infoPath, the item's file, comes last.
		return new String[] { infoTitle, infoArtist, infoAlbum, null, infoYear, infoPath };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Returns the message the listener keeps for codes -3 or -1.
		return errorMessage;
	}
}
