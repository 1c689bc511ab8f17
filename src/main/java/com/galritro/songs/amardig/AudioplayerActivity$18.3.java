package com.galritro.songs.amardig;

final class AudioplayerActivity$18 implements Runnable {

	final AudioplayerActivity outer;

	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		AudioplayerActivity.access$5300(outer);
		AudioplayerActivity.access$5500(outer);
		// Initialise the details of this track
		outer.detailTitle = item.title;
		outer.detailArtist = "";
		outer.detailAlbum = "";
		outer.detailGenre = "";
		outer.detailComment = "";
		outer.detailDescription = item.description;
		AudioplayerActivity.access$5100(outer);
		outer.trackDetailsReady = true;
		outer.showDialog(2);
	}
}
