package com.galritro.songs.amardig;

/**
 * The d469487caa playlist's screen: its own PlaylistManager and its own track-info helpers ($16 ... $19).
 */
public class Audioplayer_1588856872_d469487caa extends AudioplayerActivity {
	// The fields its helpers fill (trackInfoReady is the base's)
	String errorUrl;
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
		return new Audioplayer_1588856872_d469487caa$16(this, item);
	}

	@Override
	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Audioplayer_1588856872_d469487caa$17(this, item);
	}

	@Override
	Runnable createTrackInfoFallback(AudioItem item) {
		return new Audioplayer_1588856872_d469487caa$18(this, item);
	}

	@Override
	Runnable createTrackInfoError() {
		return new Audioplayer_1588856872_d469487caa$19(this);
	}

	@Override
	String[] infoFields() {
		return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, null, infoDescription };
	}

	@Override
	String mediaInfoErrorMessage() {
		return errorUrl;
	}
}
