/*
 * Player screen that supplies its playlist manager class and its own track-info helper classes
 * through the base's factory methods. The helpers write the fields below, and infoFields and
 * mediaInfoErrorMessage pass them back to the base class.
 */
package com.galritro.songs.amardig;

/**
 * The d469487caa playlist's screen: its own PlaylistManager and its own track-info helpers.
 */
public class Audioplayer_1588856872_d469487caa extends AudioplayerActivity {
	// The fields its helpers fill (trackInfoReady is the base's)
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856872_d469487caa_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588856872_d469487caa_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588856872_d469487caa_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588856872_d469487caa_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588856872_d469487caa_TrackInfoError(this);
	}

	@Override
	String[] infoFields() {
		// The fifth slot is always null on this screen; infoDescription, which the helpers copy
		// from item.description, fills the sixth.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, null, infoDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		return errorMessage;
	}
}
