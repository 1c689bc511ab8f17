/*
 * Player screen that gives AudioplayerActivity its own playlist service class and four track-info
 * helper objects through factory overrides, passing itself to each helper. The helpers write the
 * package-private fields below, and infoFields and mediaInfoErrorMessage hand those values back to
 * the base class.
 */
package com.galritro.songs.amardig;

/**
 * An audio player screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588856216_5ebebaf2c8 extends AudioplayerActivity {
	// The fields its helpers fill
	String errorMessage;
	String title;
	String artist;
	String album;
	String genre;
	String extra;
	String url;
	boolean loaded;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856216_5ebebaf2c8_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588856216_5ebebaf2c8_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588856216_5ebebaf2c8_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588856216_5ebebaf2c8_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588856216_5ebebaf2c8_TrackInfoError(this);
	}

	@Override
	String[] infoFields() {
		// Six entries in fixed order: title, artist, album, genre, an always-null fifth entry,
		// then url; extra is not part of the array.
		return new String[] { title, artist, album, genre, null, url };
	}

	@Override
	String mediaInfoErrorMessage() {
		return errorMessage;
	}
}
