/*
 * Per-item load listener for Audioplayer_1588855809_65fafd9207 that writes any kept error into
 * that screen's trackInfoError.
 */
package com.galritro.songs.amardig;

/**
 * Load callback bound to one AudioItem. A successful load hands the item and its media info back
 * to the owner.
 */
final class Audioplayer_1588855809_65fafd9207_MediaInfoListener implements TrackFetcher.LoadListener {
	final Audioplayer_1588855809_65fafd9207 owner;
final AudioItem item;
Audioplayer_1588855809_65fafd9207_MediaInfoListener(Audioplayer_1588855809_65fafd9207 owner, AudioItem item) {
this.owner = owner;
this.item = item;
}

@Override
public final void onLoaded(MediaInfo mediaInfo) {
owner.displayTrackInfoWithMediaInfoFetchTimer(item, mediaInfo);
}

@Override
public final void onError(String message, int code) {
// Only codes -3 and -1 record the message; any other error is dropped.
if ((code == -3) || (code == -1)) {
// A later qualifying error replaces the stored message.
owner.trackInfoError = message;
}
}
}
