package com.galritro.songs.amardig;

final class AudioplayerActivity$17 implements TrackInfoCallback {

	final AudioplayerActivity outer;

	final AudioItem item;

	AudioplayerActivity$17(AudioplayerActivity outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the details dialog 2 is shown.
		outer.removeDialog(3);

		// Initialise the details of this track
		AudioplayerActivity.access$5300(outer);
		outer.detailTitle = item.title;
		if (trackInfo != null) {
			outer.detailArtist = trackInfo.artist;
			outer.detailAlbum = trackInfo.album;
			outer.detailGenre = trackInfo.genre;
		} else {
			// Emptied so no artist, album or genre is carried over from a previous track.
			outer.detailArtist = "";
			outer.detailAlbum = "";
			outer.detailGenre = "";
		}
		outer.detailComment = "";
		outer.detailDescription = item.description;

		AudioplayerActivity.access$5100(outer);
		outer.trackDetailsReady = true;


		AudioplayerActivity.access$5500(outer);
		outer.showDialog(2);
	}
}
