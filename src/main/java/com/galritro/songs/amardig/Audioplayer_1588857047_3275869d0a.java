/*
 * Player screen that plugs its own playlist manager class and four track-info helper classes into
 * AudioplayerActivity's factory methods. The helpers write the fields below. infoFields returns
 * them to the base in a fixed six-slot order, and mediaInfoErrorMessage returns errorMessage.
 */
package com.galritro.songs.amardig;

/**
 * The 3275869d0a playlist's screen: its own PlaylistManager and its own track-info helpers.
 */
public class Audioplayer_1588857047_3275869d0a extends AudioplayerActivity {
	// The fields its helpers fill
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoPath;
	/**
	 * Set to true by the callback and fallback helpers before dialog 2 is shown.
	 */
	boolean showingTrackInfo;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588857047_3275869d0a_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588857047_3275869d0a_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588857047_3275869d0a_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588857047_3275869d0a_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588857047_3275869d0a_TrackInfoError(this);
	}

	/** Its helpers keep the track's path where the base keeps the description; it has no genre. */
	@Override
	String[] infoFields() {
		// infoYear, which the callback fills from the track info's year, sits in the fifth slot,
		// and the fourth slot is always null.
		return new String[] { infoTitle, infoArtist, infoAlbum, null, infoYear, infoPath };
	}

	@Override
	String mediaInfoErrorMessage() {
		return errorMessage;
	}
}
