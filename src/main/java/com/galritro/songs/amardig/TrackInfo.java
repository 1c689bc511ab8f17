/*
 * Plain holder for a track's artist, album, genre and year, each null until set.
 */
package com.galritro.songs.amardig;

/**
 * The tags read from a track.
 */
public class TrackInfo {
	public String artist;
	public String album;
	public String genre;
	public String year;
}
