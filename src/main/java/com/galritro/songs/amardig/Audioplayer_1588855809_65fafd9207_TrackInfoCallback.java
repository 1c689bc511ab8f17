/*
 * Callback that copies one item's TrackInfo into the info* fields of
 * Audioplayer_1588855809_65fafd9207, taking the year rather than the genre, and then opens dialog
 * 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588855809_65fafd9207_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1588855809_65fafd9207 owner;
final AudioItem item;
Audioplayer_1588855809_65fafd9207_TrackInfoCallback(Audioplayer_1588855809_65fafd9207 owner, AudioItem item) {
this.owner = owner;
this.item = item;
}

@Override
public final void onTrackInfo(TrackInfo trackInfo) {
owner.removeDialog(3);
owner.removeMediaInfoFetchTimeTask();
owner.infoTitle = item.title;
// A null result blanks artist, album and year, so values from an earlier item never show.
if (trackInfo != null) {
owner.infoArtist = trackInfo.artist;
owner.infoAlbum = trackInfo.album;
owner.infoYear = trackInfo.year;
}
else {
owner.infoArtist = "";
owner.infoAlbum = "";
owner.infoYear = "";
}
owner.infoComment = "";
// The item's file goes into infoPath, the last value infoFields returns.
owner.infoPath = item.file;
owner.initInfoView();
// The flag is set before dialog 2 is shown.
owner.infoDialogShown = true;
// Runs after all fields and the flag are set, so it sees this item's values.
owner.prepareTrackInfoDialog();
owner.showDialog(2);
}
}
