/*
 * Links one TrackFetcher load for one AudioItem back to AudioplayerActivity. A successful load
 * passes the kept item and its MediaInfo to displayTrackInfoWithMediaInfoFetchTimer. A failure may
 * store its message in the activity's loadErrorMessage field.
 */
package com.galritro.songs.amardig;

/**
 * Forwards media info load results for one item to the activity.
 */
final class AudioplayerMediaInfoListener implements TrackFetcher.LoadListener {
	final AudioplayerActivity outer;
	/**
	 * Kept so the result reaches the activity paired with the item this listener was built for.
	 */
	final AudioItem item;

	AudioplayerMediaInfoListener(
			AudioplayerActivity activity,
			AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(MediaInfo info) {
		this.outer.displayTrackInfoWithMediaInfoFetchTimer(this.item,
				info);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message; all other codes are ignored.
		if ((code != -3) && (code != -1))
			return;
		this.outer.loadErrorMessage = message;
	}
}
