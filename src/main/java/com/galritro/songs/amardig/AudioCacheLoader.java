/*
 * An IntentService that, for each start intent, reads the app-private cache file named in
 * EXTRA_FILENAME, registers the resulting map and announces the outcome as a local broadcast
 * ending in LOADED, CANCELLED, FILE_NOT_FOUND or ERROR. Its static read, bounded by the default
 * cache size, is shared with AudioCacheUpdater.
 */
package com.galritro.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's file FILENAME into an AudioCacheMap and registers it with
 * AudioCacheService.putCache before broadcasting LOADED.
 */
public class AudioCacheLoader extends IntentService {
	private static final String BROADCAST = "com.example.songs.amardig.AudioCacheLoader.broadcast.";

	/** Set when the service is destroyed before its work is done. */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	/** Reads the app's file fileName; FileNotFoundException when there is none. */
	static AudioCacheMap read(Context context, String fileName) throws IOException {
		// Checked first so that a missing file surfaces as FileNotFoundException, which callers
		// handle apart from other read errors.
		if (!context.getFileStreamPath(fileName).isFile()) {
			throw new FileNotFoundException(fileName);
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
		try {
			return AudioCacheMap.readFrom(in, AudioCacheService.getDefaultCacheSize());
		} finally {
			in.close();
		}
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
		String result;
		if (fileName == null || fileName.length() == 0) {
			result = "ERROR";
		} else {
			try {
				AudioCacheMap map = read(this, fileName);
				// A map read after onDestroy is dropped, not registered.
				if (cancelled) {
					result = "CANCELLED";
				} else {
					AudioCacheService.putCache(fileName, map);
					result = "LOADED";
				}
			} catch (FileNotFoundException e) {
				result = "FILE_NOT_FOUND";
			} catch (IOException e) {
				e.printStackTrace();
				result = "ERROR";
			}
		}
		// Every non-null intent gets exactly one broadcast, even on error; the file name and the
		// merge flag (false when absent) are echoed so the receiver can match its request.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra(AudioCacheSaver.EXTRA_FILENAME, fileName)
				.putExtra(AudioCacheSaver.EXTRA_MERGE_AND_DELETE,
						intent.getBooleanExtra(AudioCacheSaver.EXTRA_MERGE_AND_DELETE, false)));
	}
}
