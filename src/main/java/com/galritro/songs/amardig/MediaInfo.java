/*
 * Carries what TrackFetcher.load hands its listener: the source to play, whether that source is
 * the cached file, and the item's track type.
 */
package com.galritro.songs.amardig;

/**
 * What TrackFetcher found for an item: where its bytes are (a cached file or the URL) and its type.
 */
public class MediaInfo {
	/** The cached file's path, or the track's URL. */
	public final String source;
	public final boolean cached;
	public final String trackType;

	public MediaInfo(String source, boolean cached, String trackType) {
		this.source = source;
		this.cached = cached;
		this.trackType = trackType;
	}
}
