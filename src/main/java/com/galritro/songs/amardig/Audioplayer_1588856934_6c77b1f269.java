/*
 * Player screen that runs Audioplayer_Core_PlaylistManager and plugs four helper classes into the
 * base's factory methods, building a new instance on every request. Each helper is given this
 * activity and, for three of them, the item. infoFields returns the about fields in a fixed
 * six-slot order with the fifth slot always null, and mediaInfoErrorMessage returns
 * trackErrorMessage.
 */
package com.galritro.songs.amardig;

/**
 * The 6c77b1f269 playlist's screen: drives Audioplayer_Core_PlaylistManager; its track-info helpers
 * are ItemLoadListener, TrackInfoDialogCallback, TrackInfoFallbackRunnable and TrackInfoErrorRunnable.
 */
public class Audioplayer_1588856934_6c77b1f269 extends AudioplayerActivity {
	// The fields its helpers fill
	String trackErrorMessage;
	String aboutTitle;
	String aboutArtist;
	String aboutAlbum;
	String aboutGenre;
	String aboutComment;
	String aboutFile;
	boolean aboutTrackReady;

	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_Core_PlaylistManager.class;
	}

	@Override
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		// A new listener is built on each call, so every fetch gets one tied to its own item.
		return new ItemLoadListener(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoDialogCallback(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new TrackInfoFallbackRunnable(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new TrackInfoErrorRunnable(this);
	}

	/** Its helpers keep the track's file where the base keeps the description. */
	@Override
	String[] infoFields() {
		return new String[] { aboutTitle, aboutArtist, aboutAlbum, aboutGenre, null, aboutFile };
	}

	@Override
	String mediaInfoErrorMessage() {
		return trackErrorMessage;
	}
}
