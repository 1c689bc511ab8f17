/*
 * Player screen that hands AudioplayerActivity its own playlist service class and four track-info
 * helpers through factory overrides, passing itself to each. The package-private fields below are
 * what infoFields and mediaInfoErrorMessage return to the base class.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588856693_dbc45bf190 extends AudioplayerActivity {
	// The fields its helpers fill
	String trackInfoError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoFileName;
	/**
	 * Set by its helpers when the info dialog is requested; nothing in this class reads it.
	 */
	boolean infoDialogShown;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856693_dbc45bf190_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588856693_dbc45bf190_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588856693_dbc45bf190_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588856693_dbc45bf190_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588856693_dbc45bf190_TrackInfoError(this);
	}

	/**
	 * The helpers blank infoComment where the base's blank the year, and put the file where the
	 * base's put the description.
	 */
	@Override
	String[] infoFields() {
		// Six entries in fixed order: title, artist, album, genre, comment, file name.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoFileName };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Returns trackInfoError as it stands, so the result is null until something assigns it.
		return trackInfoError;
	}
}
