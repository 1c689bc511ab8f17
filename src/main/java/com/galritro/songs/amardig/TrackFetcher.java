/*
 * Works out where an item's audio comes from and tells the listener exactly once, through onLoaded
 * or through onError with one of the negative codes. The checks run in order: no file, a cached
 * copy that still exists on disk, a URL that is not http or https, no network, and finally the URL
 * itself. The boolean result shows which listener method was called.
 */
package com.galritro.songs.amardig;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Finds where an item's bytes are: its cached file when the bound cache has it, else its URL.
 */
public class TrackFetcher {
	public interface LoadListener {
		void onLoaded(MediaInfo info);

		void onError(String message, int code);
	}

	/** The item has no file. */
	static final int ERROR_NO_FILE = -1;
	/** The item's URL is not one that can be fetched. */
	static final int ERROR_UNSUPPORTED = -2;
	/** The item is not cached and there is no network. */
	static final int ERROR_NOT_CONNECTED = -3;

	private final Context context;
	private final AudioCacheService cache;

	public TrackFetcher(Context context, AudioCacheService cache) {
		this.context = context;
		this.cache = cache;
	}

	/**
	 * Tells the listener what was found, or why nothing was.
	 *
	 * @return true when the listener got the media info
	 */
	public boolean load(AudioItem item, LoadListener listener) {
		if (item.file == null || item.file.isEmpty()) {
			listener.onError(context.getString(R.string.track_has_no_file), ERROR_NO_FILE);
			return false;
		}
		// cache may be null; then every item goes on to the URL checks.
		if (cache != null && cache.isItemCached(item.file)) {
			String path = cache.getItemFilePath(item.file);
			// The cache can list an item whose file is gone. Then the code falls through to the
			// URL path rather than failing.
			if (new File(path).exists()) {
				listener.onLoaded(new MediaInfo(path, true, item.trackType));
				return true;
			}
		}
		String scheme = Uri.parse(item.file).getScheme();
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			listener.onError(context.getString(R.string.track_not_supported, item.file), ERROR_UNSUPPORTED);
			return false;
		}
		if (!ConnectivityUtils.isConnected()) {
			listener.onError(context.getString(R.string.not_connected), ERROR_NOT_CONNECTED);
			return false;
		}
		listener.onLoaded(new MediaInfo(item.file, false, item.trackType));
		return true;
	}
}
