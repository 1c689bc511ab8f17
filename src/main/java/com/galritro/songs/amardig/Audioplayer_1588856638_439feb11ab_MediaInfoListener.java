/*
 * Listener given to a TrackFetcher for one AudioItem: a successful load is forwarded to the outer
 * screen's displayTrackInfoWithMediaInfoFetchTimer, and an error can only set the outer screen's
 * errorMessage, which mediaInfoErrorMessage returns.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588856638_439feb11ab_MediaInfoListener implements TrackFetcher.LoadListener {
	final Audioplayer_1588856638_439feb11ab outer;
	final
	AudioItem item;
	
	Audioplayer_1588856638_439feb11ab_MediaInfoListener(Audioplayer_1588856638_439feb11ab owner, AudioItem item) {
		this.outer = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(MediaInfo loadedInfo) {
		// Passes the loaded info on together with the item this listener was created for.
		this.outer.displayTrackInfoWithMediaInfoFetchTimer(item, loadedInfo);
		
	}
	
	@Override
	public final void onError(String message, int status) {
		// Only statuses -3 and -1 record the message. Other status values are ignored.
		if (status == -3 || status == -1) {
			// A later matching error overwrites the earlier message.
			outer.errorMessage = message;
		}
	}
	
}
