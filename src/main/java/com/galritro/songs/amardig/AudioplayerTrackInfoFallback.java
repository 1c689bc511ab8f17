/*
 * Builds the info view from the AudioItem alone when no TrackInfo is used. It closes dialog 3,
 * removes the fetch timer task, fills title and description from the item, blanks the rest, sets
 * trackInfoReady and opens dialog 2.
 */
package com.galritro.songs.amardig;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class AudioplayerTrackInfoFallback implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerTrackInfoFallback(
			AudioplayerActivity activity,
			AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.removeMediaInfoFetchTimeTask();
		// Called here before the fields are written, whereas the callback calls it after
		// initInfoView.
		this.outer.prepareTrackInfoDialog();
		this.outer.trackTitle = this.item.title;
		// All other metadata is blank because this path has no track info.
		this.outer.trackAlbum = "";
		this.outer.trackArtist = "";
		this.outer.trackGenre = "";
		this.outer.trackYear = "";
		this.outer.trackDescription = this.item.description;
		this.outer.initInfoView();
		this.outer.trackInfoReady = true;
		this.outer.showDialog(2);
	}
}
