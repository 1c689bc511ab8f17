/*
 * Player screen that gives AudioplayerActivity its own playlist service class and four track-info
 * helpers through factory overrides, passing itself to each. The helpers fill the package-private
 * fields below, and infoFields and mediaInfoErrorMessage return those values to the base class.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588856638_439feb11ab extends AudioplayerActivity {
	// The fields its helpers fill
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean infoReady;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856638_439feb11ab_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588856638_439feb11ab_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588856638_439feb11ab_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588856638_439feb11ab_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588856638_439feb11ab_TrackInfoError(this);
	}

	/** The helpers blank infoComment where the base's blank the year. */
	@Override
	String[] infoFields() {
		// The sixth entry, infoDescription, is filled from the item's description by both the
		// callback and the fallback.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Holds the last message the media-info listener stored for status -3 or -1, and is null
		// until then.
		return errorMessage;
	}
}
