/*
 * Player screen that plugs in its own four track-info helpers through the factory overrides and
 * keeps their results in its own fields. The helpers write errorMessage, trackExtra, trackUrl and
 * infoLoaded. The base reads these back through infoFields and mediaInfoErrorMessage, so each
 * getter must name the same field the helpers write.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and helpers; its info dialog shows the
 * track's URL where the base shows the description.
 */
public class Audioplayer_1588855270_c82f59df45 extends AudioplayerActivity {
	// The fields its helpers fill beside the base's trackTitle, trackArtist, trackAlbum, trackGenre
	String errorMessage;
	String trackExtra;
	String trackUrl;
	/**
	 * Set to true by this screen's callback and fallback just before dialog 2 is shown.
	 */
	boolean infoLoaded;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855270_c82f59df45_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588855270_c82f59df45_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588855270_c82f59df45_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588855270_c82f59df45_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588855270_c82f59df45_TrackInfoError(this);
	}

	/** Its helpers blank trackExtra where the base's blank the year, and put the URL last. */
	@Override
	String[] infoFields() {
		// A new array is built on each call, so it holds the field values as they stand at that
		// moment.
		return new String[] { trackTitle, trackArtist, trackAlbum, trackGenre, trackExtra, trackUrl };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Exposes the message this screen's listener keeps for codes -3 and -1.
		return errorMessage;
	}
}
