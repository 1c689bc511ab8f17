/*
 * Player screen that plugs PlaylistManager and its own four track-info helper classes into
 * AudioplayerActivity's factory methods. The helpers write the fields below. infoFields returns
 * all six text fields to the base in a fixed order, and mediaInfoErrorMessage returns
 * lastErrorMessage as last set by the media info listener.
 */
package com.galritro.songs.amardig;

/**
 * The Player screen: drives PlaylistManager and shows track info through its own helpers.
 */
public class Audioplayer_Player extends AudioplayerActivity {
	// The fields its helpers fill
	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	/**
	 * Set to true by the callback and fallback helpers before dialog 2 is shown.
	 */
	boolean trackInfoShown;

	@Override
	Class<?> playlistManagerClass() {
		return PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_Player_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_Player_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_Player_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_Player_TrackInfoError(this);
	}

	/** Its helpers blank infoComment where the base's blank the year. */
	@Override
	String[] infoFields() {
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		return lastErrorMessage;
	}
}
