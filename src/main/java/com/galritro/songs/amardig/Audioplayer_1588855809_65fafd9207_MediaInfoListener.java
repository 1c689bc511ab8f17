package com.galritro.songs.amardig;

/**
 * Load callback bound to one AudioItem. A successful load hands the item and its media info back
 * to the owner.
 */
final class Audioplayer_1588855809_65fafd9207_MediaInfoListener implements com.galritro.songs.amardig.TrackFetcher.LoadListener {
	final Audioplayer_1588855809_65fafd9207 owner;
final com.galritro.songs.amardig.AudioItem item;
Audioplayer_1588855809_65fafd9207_MediaInfoListener(Audioplayer_1588855809_65fafd9207 audioplayer_1588855809_65fafd9207, com.galritro.songs.amardig.AudioItem item) {
this.owner = audioplayer_1588855809_65fafd9207;
this.item = item;
}

@Override
public final void onLoaded(com.galritro.songs.amardig.MediaInfo mediaInfo) {
owner.displayTrackInfoWithMediaInfoFetchTimer(item, mediaInfo);
}

@Override
public final void onError(String error, int statusCode) {
// Only status codes -3 and -1 record the message; any other error is dropped.
if ((statusCode == -3) || (statusCode == -1)) {
owner.trackInfoError = error;
}
}
}
