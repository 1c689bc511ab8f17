/*
 * Callback run when track info for one AudioItem is ready: it closes dialog 3 and the fetch timer
 * task, takes title and description from the item and artist, album and genre from the info, and
 * opens dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588856638_439feb11ab_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1588856638_439feb11ab outer;
	final
	AudioItem item;
	
	Audioplayer_1588856638_439feb11ab_TrackInfoCallback(Audioplayer_1588856638_439feb11ab owner, AudioItem item) {
		this.outer = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(3);
		outer.removeMediaInfoFetchTimeTask();
		
		outer.infoTitle = item.title;
		// A null info leaves artist, album and genre as empty strings rather than null.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		// infoComment is always blanked; nothing from info fills it.
		outer.infoComment = "";
		// The description comes from the item, not from the info.
		outer.infoDescription = item.description;
		outer.initInfoView();
		// Set before showDialog(2), so the dialog is built from fields that are already filled.
		outer.infoReady = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
