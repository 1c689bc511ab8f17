/*
 * Mutable download record for one cached URI. empty() gives the default state: READY, no file
 * name, size 0 and nothing downloaded. copy() lets a holder hand out a snapshot that later updates
 * to the original do not change.
 */
package com.galritro.songs.amardig;

/**
 * One entry of an AudioCacheMap: the file a URI is downloaded to and how far that download is.
 */
public class CacheItem {
	public enum DownloadStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

	/** The file's name inside the map's directory, or "" before a name is given. */
	public String fileName = "";
	/** Total bytes, or 0 when unknown. */
	public int size;
	/** Bytes downloaded so far. */
	public int progress;
	public DownloadStatus status = DownloadStatus.READY;
	/** True while the file holds the complete download. */
	public boolean downloaded;
	/** When the download completed, in milliseconds since the epoch; orders the oldest first. */
	public long downloadedTime;

	/** A fresh item for a URI the map does not hold. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	/**
	 * Field-by-field copy. Every field is a primitive, an enum or an immutable String, so changes
	 * to the copy never reach this item.
	 */
	CacheItem copy() {
		CacheItem item = new CacheItem();
		item.fileName = fileName;
		item.size = size;
		item.progress = progress;
		item.status = status;
		item.downloaded = downloaded;
		item.downloadedTime = downloadedTime;
		return item;
	}
}
