/*
 * Declares what a client bound to AudioCacheService can do: report a download's size, progress,
 * status and availability by key; start, cancel and delete downloads by URI; ask about cached
 * entries and their file paths; and pick which cache file is current. Status changes are pushed to
 * a CacheStatusListener.
 */
package com.galritro.songs.amardig;

import android.app.PendingIntent;

/**
 * What a bound client (the audio player screens) can ask of AudioCacheService.
 */
public interface AudioCacheApi {

	/** Told of every status change of a cache entry. */
	interface CacheStatusListener {
		void onStatusChanged(String uri, CacheItem.DownloadStatus status);
	}

	void setItemSize(String key, int size);

	void updateItemProgress(String key, int progress, CacheItem.DownloadStatus status);

	void setItemStatus(String key, CacheItem.DownloadStatus status);

	void setItemAvailable(String key, boolean available);

	/**
	 * AudioplayerActivity passes autoplay true with a PendingIntent that starts AudioService on
	 * the track.
	 */
	boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

	String getCachePath();

	boolean downloadItem(String uri);

	void cancelDownload(String uri);

	boolean deleteItem(String uri);

	CacheItem getItem(String uri);

	/** Merges the named cache file into the current one once, then deletes that file. */
	void loadAndMerge(String fileName);

	/** Saves the current cache file and makes the named one current, loading it if needed. */
	void switchFile(String fileName);

	boolean isItemCached(String uri);

	boolean hasItem(String uri);

	String getItemFilePath(String uri);

	String getItemFileName(String uri);
}
