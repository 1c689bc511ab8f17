/*
 * Runnable for an AudioItem with no track info: it closes dialog 3 and the fetch timer task, fills
 * the outer screen's fields, refreshes the info view and opens dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588856638_439feb11ab_TrackInfoFallback implements Runnable {
	final Audioplayer_1588856638_439feb11ab outer;
	final
	AudioItem item;
	
	Audioplayer_1588856638_439feb11ab_TrackInfoFallback(Audioplayer_1588856638_439feb11ab owner, AudioItem item) {
		this.outer = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Fallback with no track info: only the title and description come from the item, and
		// every other field is blank.
		outer.removeDialog(3);
		outer.removeMediaInfoFetchTimeTask();
		// Unlike the callback, prepareTrackInfoDialog here runs before the fields and infoReady
		// are set.
		outer.prepareTrackInfoDialog();
		
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.initInfoView();
		// Set before showDialog(2), so the dialog sees the completed fields.
		outer.infoReady = true;
		outer.showDialog(2);
		
	}
	
}
