/*
 * An IntentService for SET_DOWNLOADED only. When the cache file, key and path extras are all
 * non-empty, it takes the registered map, else the map read from the file, else a fresh one; it
 * marks the key downloaded and rewrites the whole file with AudioCacheSaver.write. Each request it
 * handles is answered by a local broadcast ending in SAVED, CANCELLED or ERROR.
 */
package com.galritro.songs.amardig;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is not the current one: SET_DOWNLOADED marks
 * KEY downloaded at PATH in the map of AUDIO_CACHE_FILENAME and saves it. AudioCacheService
 * starts it as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
	private static final String ACTION_SET_DOWNLOADED = "com.example.songs.amardig.AudioCacheUpdater.action.SET_DOWNLOADED";
	private static final String BROADCAST = "com.example.songs.amardig.AudioCacheUpdater.broadcast.";
	private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME";
	private static final String EXTRA_KEY = "com.example.songs.amardig.extra.KEY";
	private static final String EXTRA_PATH = "com.example.songs.amardig.extra.PATH";

	/** Set when the service is destroyed before its work is done. */
	private volatile boolean cancelled;

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.foregroundNotification(this));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents and other actions return without any broadcast.
		if (intent == null || !ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
			return;
		}
		String fileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
		String key = intent.getStringExtra(EXTRA_KEY);
		String path = intent.getStringExtra(EXTRA_PATH);
		String result = "ERROR";
		if (fileName != null && fileName.length() > 0 && key != null && key.length() > 0
				&& path != null && path.length() > 0) {
			try {
				// The registered map if there is one, else the file's, else a new one.
				AudioCacheMap map = AudioCacheService.getCache(fileName);
				if (map == null) {
					try {
						map = AudioCacheLoader.read(this, fileName);
					} catch (FileNotFoundException e) {
						// A missing file means the first record for this cache file creates it;
						// other read errors reach the outer catch and report ERROR.
						map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
					}
				}
				if (cancelled) {
					result = "CANCELLED";
				} else {
					// Only the name is kept; getFilePath joins it with the map's own directory, so
					// the file at PATH is found only if it lies there.
					map.setFileName(key, new File(path).getName());
					// With the name already set, setDownloaded keeps it instead of making one; it
					// also stamps the time that makes this entry the newest for trimming.
					map.setDownloaded(key, true);
					map.setStatus(key, CacheItem.DownloadStatus.DOWNLOADED);
					AudioCacheSaver.write(this, fileName, map);
					result = "SAVED";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Copies all of the request's extras, so the receiver gets the cache file, key and path
		// back.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtras(intent));
	}
}
