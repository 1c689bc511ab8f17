/*
 * Player screen that routes all four track-info helpers to its own classes. Those classes fill the
 * info* fields here, and the base reads the values through infoFields and the kept load error
 * through mediaInfoErrorMessage.
 */
package com.galritro.songs.amardig;

/**
 * An audio player screen with its own PlaylistManager and track-info helpers.
 */
public class Audioplayer_1588855555_09836e3db5 extends AudioplayerActivity {
	// The fields its helpers fill
	String trackInfoMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoPath;
	/**
	 * Set to true by the callback and the fallback before dialog 2 is shown.
	 */
	boolean hasTrackInfo;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855555_09836e3db5_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new Audioplayer_1588855555_09836e3db5_MediaInfoListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588855555_09836e3db5_TrackInfoCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588855555_09836e3db5_TrackInfoFallback(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588855555_09836e3db5_TrackInfoError(this);
	}

	@Override
	String[] infoFields() {
		// The fifth slot is always null, so infoComment is never returned here; infoPath, the
		// item's file, comes last.
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, null, infoPath };
	}

	@Override
	String mediaInfoErrorMessage() {
		// Returns the message the listener stores for codes -3 and -1.
		return trackInfoMessage;
	}
}
