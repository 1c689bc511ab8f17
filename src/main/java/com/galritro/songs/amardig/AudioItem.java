/*
 * Holds one track; its file URL keys cache lookups and playback, and trackType decides whether
 * tags are read.
 */
package com.galritro.songs.amardig;

/**
 * One track of a playlist.
 */
public class AudioItem {
	public String title;
	public String description;
	/** The track's URL. */
	public String file;
	public String trackType;

	public AudioItem(String file, String title, String description, String trackType) {
		this.file = file;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}
}
