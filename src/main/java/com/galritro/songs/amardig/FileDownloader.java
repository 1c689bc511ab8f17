/*
 * Downloads one URL at a time into a file and reports each stage as a local broadcast. Requests
 * queue on the IntentService worker thread and run through onHandleIntent. CANCEL intents are
 * caught earlier, in onStartCommand on the main thread, and recorded in cancelTimes; the worker
 * checks that map before it starts and between reads. Bytes stream into a ".part" file that
 * replaces TO_PATH only after the length check passes, and any failure or cancel deletes the part
 * file. Every broadcast carries the request's own extras, so a receiver can match it to what it
 * asked for.
 */
package com.galritro.songs.amardig;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time, and broadcasts DOWNLOADING,
 * PROGRESS, DOWNLOADED, CANCELLED or ERROR with the request's extras. A CANCEL for a URI stops
 * its running download and drops its queued ones.
 */
public class FileDownloader extends IntentService {
	private static final String ACTION_CANCEL = "com.example.songs.amardig.FileDownloader.action.CANCEL";
	private static final String BROADCAST = "com.example.songs.amardig.FileDownloader.broadcast.";
	private static final String EXTRA_FROM_URI = "com.example.songs.amardig.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.example.songs.amardig.extra.TO_PATH";
	private static final String EXTRA_ACCEPT_HEADER = "com.example.songs.amardig.extra.ACCEPT_HEADER";
	private static final String EXTRA_TIMESTAMP = "com.example.songs.amardig.extra.TIMESTAMP";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.example.songs.amardig.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_PROGRESS_BYTES = "com.example.songs.amardig.extra.PROGRESS_BYTES";
	private static final String EXTRA_TOTAL_BYTES = "com.example.songs.amardig.extra.TOTAL_BYTES";
	private static final String EXTRA_ERROR_MESSAGE = "com.example.songs.amardig.extra.ERROR_MESSAGE";
	/**
	 * Minimum gap between PROGRESS broadcasts; without it, a fast link would send one broadcast
	 * per 16384-byte buffer.
	 */
	private static final long PROGRESS_INTERVAL_MILLIS = 250;

	/** When each URI was last cancelled; a request made no later than that is cancelled. */
	private final Map<String, Long> cancelTimes = new ConcurrentHashMap<String, Long>();
	/**
	 * Set in onCreate, so nothing may broadcast before the service is created.
	 */
	private LocalBroadcastManager broadcaster;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while onHandleIntent may be busy, so a cancel takes effect at
		// once; the queued cancel intent itself is ignored by onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String uri = intent.getStringExtra(EXTRA_FROM_URI);
			if (uri != null) {
				// The cancel's own TIMESTAMP is preferred, else its arrival time. Example: a
				// request stamped 1000 and a cancel stamped 1500 give 1500 >= 1000, so the request
				// is cancelled; a later request stamped 2000 still runs.
				cancelTimes.put(uri, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isCancelled(Intent request) {
		Long cancelTime = cancelTimes.get(request.getStringExtra(EXTRA_FROM_URI));
		// A request without TIMESTAMP counts as 0, so any recorded cancel for its URI cancels it.
		return cancelTime != null && cancelTime >= request.getLongExtra(EXTRA_TIMESTAMP, 0);
	}

	/** Sends BROADCAST + what with all of the request's extras (AUTOPLAY, AUDIO_CACHE_FILENAME, ...). */
	private void broadcast(String what, Intent request, Intent extras) {
		// The request's extras are added first and the extras argument second, so a key present in
		// both takes the value from extras.
		Intent broadcastIntent = new Intent(BROADCAST + what)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtras(request);
		if (extras != null) {
			broadcastIntent.putExtras(extras);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastProgress(Intent request, long bytes, long total) {
		// An unknown length, -1 from getContentLengthLong, is sent as a total of 0.
		broadcast("PROGRESS", request, new Intent()
				.putExtra(EXTRA_PROGRESS_BYTES, bytes)
				.putExtra(EXTRA_TOTAL_BYTES, Math.max(total, 0)));
	}

	private static boolean isUnacceptable(String contentType, List<String> unacceptableTypes) {
		if (contentType == null || unacceptableTypes == null) {
			return false;
		}
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		for (String unacceptable : unacceptableTypes) {
			String pattern = unacceptable.toLowerCase(Locale.ROOT);
			if (pattern.equals(type)
					|| (pattern.endsWith("/*") && type.startsWith(pattern.substring(0, pattern.length() - 1)))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onHandleIntent(Intent request) {
		// A queued CANCEL has already done its work in onStartCommand, so the worker skips it.
		if (request == null || ACTION_CANCEL.equals(request.getAction())) {
			return;
		}
		String uri = request.getStringExtra(EXTRA_FROM_URI);
		String path = request.getStringExtra(EXTRA_TO_PATH);
		// A missing URI or an empty path is reported as ERROR without any network access.
		if (uri == null || path == null || path.length() == 0) {
			broadcast("ERROR", request, new Intent().putExtra(EXTRA_ERROR_MESSAGE,
					getString(R.string.download_failed, uri, path)));
			return;
		}
		if (isCancelled(request)) {
			broadcast("CANCELLED", request, null);
			return;
		}
		broadcast("DOWNLOADING", request, null);
		// The bytes go to a temporary file that replaces TO_PATH only once complete.
		File part = new File(path + ".part");
		HttpURLConnection connection = null;
		String error;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String accept = request.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			String type = connection.getContentType();
			// Any code outside 2xx is an error. Example: 404 / 100 = 4.
			if (code / 100 != 2) {
				error = getString(R.string.download_failed, uri, "HTTP " + code);
			} else if (isUnacceptable(type, request.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES))) {
				error = getString(R.string.unacceptable_mime_type, uri, type);
			} else {
				long total = connection.getContentLengthLong(), bytes = 0, lastProgress = 0;
				boolean cancelled = false;
				part.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[16384];
					int count;
					while ((count = in.read(buffer)) != -1) {
						// Checked before each buffer is written, so a cancel takes effect at the
						// next read. The assignment records why the loop ended.
						if (cancelled = isCancelled(request)) {
							break;
						}
						out.write(buffer, 0, count);
						bytes += count;
						long now = System.currentTimeMillis();
						if (now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
							broadcastProgress(request, bytes, total);
							lastProgress = now;
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// Checked again because a cancel can arrive after the last read but before the
				// rename.
				if (cancelled || isCancelled(request)) {
					part.delete();
					broadcast("CANCELLED", request, null);
					return;
				}
				// A final PROGRESS with the full count always follows the throttled ones, so
				// listeners see the end total.
				broadcastProgress(request, bytes, total);
				// When the server sent a length, a short or long body is an error. With length -1,
				// any size is accepted.
				if (total >= 0 && bytes != total) {
					error = getString(R.string.download_failed, uri, bytes + " / " + total);
				} else if (!part.renameTo(new File(path))) {
					error = getString(R.string.download_failed, uri, path);
				} else {
					broadcast("DOWNLOADED", request, null);
					return;
				}
			}
		} catch (IOException e) {
			error = getString(R.string.download_failed, uri, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Every error path ends here: the part file is removed, and ERROR carries the message
		// chosen above.
		part.delete();
		broadcast("ERROR", request, new Intent().putExtra(EXTRA_ERROR_MESSAGE, error));
	}
}
