/*
 * Player screen that plugs its own playlist manager class and its own four track-info helpers into
 * AudioplayerActivity through factory overrides. Each helper receives this activity and, where
 * needed, the item. The helpers write the package-private fields declared here, and infoFields and
 * mediaInfoErrorMessage hand those values back to the base class.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588856807_a192621fe1 extends AudioplayerActivity {
	// The fields its helpers fill
	String errorMessage;
	String itemTitle;
	String artist;
	String album;
	String genre;
	String description;
	String itemPath;
	/**
	 * Set to true by the callback and fallback helpers just before dialog 2 is shown.
	 */
	boolean ready;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856807_a192621fe1_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588856807_a192621fe1_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588856807_a192621fe1_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588856807_a192621fe1_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588856807_a192621fe1_TrackInfoError(this);
	}

	/**
	 * The helpers blank description where the base's blank the year, and put the item's path
	 * where the base's put the description.
	 */
	@Override
	String[] infoFields() {
		return new String[] { itemTitle, artist, album, genre, description, itemPath };
	}

	@Override
	String mediaInfoErrorMessage() {
		return errorMessage;
	}
}
