/*
 * Player screen whose factory methods return its own listener, callback, fallback and error
 * classes. Those write infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation and
 * infoDialogShown here, and the base reads the values through infoFields.
 */
package com.galritro.songs.amardig;

/**
 * An audio player screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588855671_44931674ad extends AudioplayerActivity {
	// The fields its helpers fill
	String trackInfoMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	/**
	 * Set to true by the callback and the fallback just before dialog 2 is requested.
	 */
	boolean infoDialogShown;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855671_44931674ad_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588855671_44931674ad_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588855671_44931674ad_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588855671_44931674ad_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588855671_44931674ad_TrackInfoError(this);
	}

	@Override
	String[] infoFields() {
		// The fifth slot is always null; infoLocation, the item's file, is last.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, null, infoLocation };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Returns the message the listener stores for codes -3 or -1.
		return trackInfoMessage;
	}
}
