/*
 * Runnable for Audioplayer_1588855809_65fafd9207 that skips TrackInfo and fills the dialog
 * straight from the item.
 */
package com.galritro.songs.amardig;

/**
 * Fallback that shows the info dialog with only the item's title and path. All other info fields
 * are left blank.
 */
final class Audioplayer_1588855809_65fafd9207_TrackInfoFallback implements Runnable {
	final Audioplayer_1588855809_65fafd9207 owner;
final AudioItem item;
Audioplayer_1588855809_65fafd9207_TrackInfoFallback(Audioplayer_1588855809_65fafd9207 owner, AudioItem item) {
this.owner = owner;
this.item = item;
}

@Override
public final void run() {
owner.removeDialog(3);
// Removes the fetch timer task, as the callback does.
owner.removeMediaInfoFetchTimeTask();
// Called before the fields are filled, whereas the callback calls it after initInfoView.
owner.prepareTrackInfoDialog();
owner.infoTitle = item.title;
owner.infoArtist = "";
owner.infoAlbum = "";
owner.infoYear = "";
owner.infoComment = "";
owner.infoPath = item.file;
owner.initInfoView();
owner.infoDialogShown = true;
// Dialog 3 is removed first, as in the track-info callback.
owner.showDialog(2);
}
}
