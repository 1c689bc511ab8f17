/*
 * Receives the TrackInfo for one item and copies it into the activity's track fields, with title
 * and description taken from the item itself. It then closes dialog 3 and opens dialog 2. The
 * order matters: the fetch timer task is removed before any field is written, and initInfoView and
 * prepareTrackInfoDialog run only after every field is set.
 */
package com.galritro.songs.amardig;

/**
 * Fills the activity's track fields for one item, then swaps dialog 3 for dialog 2.
 */
final class AudioplayerTrackInfoCallback implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerTrackInfoCallback(
			AudioplayerActivity activity,
			AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
		// Removes the fetch timer task before the fields change, as the fallback also does.
		this.outer.removeMediaInfoFetchTimeTask();
		this.outer.trackTitle = this.item.title;
		// With no info, album, artist and genre become empty strings rather than null.
		if (info != null) {
			this.outer.trackAlbum = info.album;
			this.outer.trackArtist = info.artist;
			this.outer.trackGenre = info.genre;
		} else {
			this.outer.trackAlbum = "";
			this.outer.trackArtist = "";
			this.outer.trackGenre = "";
		}
		// Year is always cleared, even when info is present.
		this.outer.trackYear = "";
		this.outer.trackDescription = this.item.description;
		// Runs after all six track fields are written, so the view is built from this item's
		// values.
		this.outer.initInfoView();
		// Set before dialog 2 is shown, so the dialog finds the data ready.
		this.outer.trackInfoReady = true;
		this.outer.prepareTrackInfoDialog();
		this.outer.showDialog(2);
	}
}
