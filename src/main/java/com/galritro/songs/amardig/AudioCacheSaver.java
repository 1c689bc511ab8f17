/*
 * An IntentService that runs in the foreground from each start. It looks up the map registered
 * under EXTRA_FILENAME at handling time, writes it to the app-private file of that name through a
 * temp file and a rename, and sends a local broadcast ending in SAVED, CANCELLED or ERROR. Its
 * static write, its notification and its extra keys are shared with AudioCacheLoader and
 * AudioCacheUpdater.
 */
package com.galritro.songs.amardig;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes the AudioCacheMap registered under FILENAME (AudioCacheService.putCache) to the app's
 * file of that name. AudioCacheService starts it as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
	static final String EXTRA_FILENAME = "com.example.songs.amardig.extra.FILENAME";
	static final String EXTRA_MERGE_AND_DELETE = "com.example.songs.amardig.extra.MERGE_AND_DELETE";
	private static final String BROADCAST = "com.example.songs.amardig.AudioCacheSaver.broadcast.";

	/** Set when the service is destroyed before its work is done. */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	/** Writes map to the app's file fileName, through a temporary file so a failed write keeps the old one. */
	static void write(Context context, String fileName, AudioCacheMap map) throws IOException {
		// The temp file sits beside the target in the files dir, so the rename stays within one
		// directory; openFileOutput takes a bare name, hence getName().
		File temp = context.getFileStreamPath(fileName + ".tmp");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				context.openFileOutput(temp.getName(), Context.MODE_PRIVATE)));
		try {
			map.writeTo(out);
		} finally {
			out.close();
		}
		// Runs only after close has flushed the buffer; if writing threw, the target file is never
		// touched.
		if (!temp.renameTo(context.getFileStreamPath(fileName))) {
			throw new IOException("Unable to rename " + temp);
		}
	}

	/** The notification that keeps the promise of a foreground start, on the "audio_cache" channel. */
	static Notification foregroundNotification(Context context) {
		return new NotificationCompat.Builder(context, "audio_cache")
				.setContentTitle(context.getString(R.string.status_saving_cache))
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setOngoing(true)
				.setShowWhen(false)
				.build();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on every start, before the intent is queued for the worker thread.
		startForeground(R.id.audio_cache_saver_notification, foregroundNotification(this));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// An intent whose handler has not yet checked this flag reports CANCELLED without writing.
		cancelled = true;
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap map = AudioCacheService.getCache(fileName);
		String result = "ERROR";
		if (cancelled) {
			result = "CANCELLED";
		} else if (map != null) {
			try {
				write(this, fileName, map);
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// One broadcast goes out per non-null intent; the merge flag is echoed, and is false when
		// absent.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra(EXTRA_FILENAME, fileName)
				.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)));
	}
}
