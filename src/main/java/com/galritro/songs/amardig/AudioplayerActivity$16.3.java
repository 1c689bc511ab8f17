package com.galritro.songs.amardig;

final class AudioplayerActivity$16 implements TrackFetcher.LoadListener {

	final AudioplayerActivity outer;

	final AudioItem item;

	AudioplayerActivity$16(AudioplayerActivity outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(MediaInfo info) {
		AudioplayerActivity.access$3300(outer, item,
				info);
	}

	@Override
	public final void onError(String errorMessage, int errorType) {
		// Types -3 and -1 store the message in trackErrorMessage; -2 and any other type are
		// ignored.
		switch (errorType) {
		case -3:
		case -1:
			outer.trackErrorMessage = errorMessage;
			break;
		case -2:
			break;
		}

	}
}
