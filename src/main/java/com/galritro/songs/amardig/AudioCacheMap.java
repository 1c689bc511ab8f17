/*
 * Holds one cache file's entries in a LinkedHashMap keyed by URI, with all access guarded by the
 * map's own lock. obtain creates an entry on first touch and calls trim, which evicts the oldest
 * finished downloads, deletes their files and tells deleteListener. The status setters and merge
 * notify statusListener only on a real change. writeTo and readFrom define the binary form that
 * AudioCacheSaver and AudioCacheLoader store.
 */
package com.galritro.songs.amardig;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of one cache file, keyed by URI, in the order they were added. Past its bound (the
 * size it is made with) it drops the oldest downloaded entries and deletes their files.
 */
public class AudioCacheMap {

	public interface DeleteListener {
		void onDeleted(String uri, String path, boolean success);
	}

	/** A sentinel for "no map"; it is never filled. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	private static final int FORMAT_VERSION = 1;

	/**
	 * These are volatile and read once into a local, so they can be swapped from any thread
	 * without the lock; both are invoked while the lock is held.
	 */
	public volatile AudioCacheApi.CacheStatusListener statusListener;
	public volatile DeleteListener deleteListener;

	private final int maxSize;
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private String directory;

	public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
		this.maxSize = maxSize;
		this.deleteListener = deleteListener;
	}

	/** The directory the files go to: "audio_cache" in the app's files dir. */
	public synchronized String getDirectory() {
		if (directory == null) {
			Context context = ConnectivityUtils.getContext();
			File parent = context != null ? context.getFilesDir()
					: new File(System.getProperty("java.io.tmpdir"));
			directory = new File(parent, "audio_cache").getPath();
		}
		return directory;
	}

	/** A file name for uri: a hash of the whole URI and the last part of its path. */
	public String createFileName(String uri) {
		String name = uri;
		int end = name.length();
		for (char c : new char[] { '?', '#' }) {
			int p = name.indexOf(c);
			if (p >= 0 && p < end) {
				end = p;
			}
		}
		name = name.substring(name.lastIndexOf('/', end - 1) + 1, end).replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() > 64) {
			name = name.substring(name.length() - 64);
		}
		// toHexString treats the hash as unsigned, so a negative hash still gives plain hex digits
		// with no sign.
		return Integer.toHexString(uri.hashCode()) + "_" + name;
	}

	public synchronized boolean contains(String uri) {
		return uri != null && items.containsKey(uri);
	}

	/** The entry for uri, or CacheItem.empty() when there is none. */
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = uri != null ? items.get(uri) : null;
		return item != null ? item : CacheItem.empty();
	}

	public synchronized CacheItem.DownloadStatus getStatus(String uri) {
		return getItem(uri).status;
	}

	public synchronized boolean isDownloaded(String uri) {
		return getItem(uri).downloaded;
	}

	public synchronized String getFileName(String uri) {
		return getItem(uri).fileName;
	}

	/** The file's full path, or "" when uri has no file name yet. */
	public synchronized String getFilePath(String uri) {
		String fileName = getFileName(uri);
		return fileName.length() > 0 ? new File(getDirectory(), fileName).getPath() : "";
	}

	public synchronized void setFileName(String uri, String fileName) {
		obtain(uri).fileName = fileName;
	}

	public synchronized void setSize(String uri, int size) {
		obtain(uri).size = size;
	}

	public synchronized void updateProgress(String uri, int progress, CacheItem.DownloadStatus status) {
		obtain(uri).progress = progress;
		// Progress is stored even when the status is unchanged; only a status change is notified.
		setStatus(uri, status);
	}

	/** A downloaded entry gets a file name if it has none, and counts as the newest. */
	public synchronized void setDownloaded(String uri, boolean downloaded) {
		CacheItem item = obtain(uri);
		item.downloaded = downloaded;
		if (downloaded) {
			// Only a true value stamps the time and the name; false leaves both as they were.
			item.downloadedTime = System.currentTimeMillis();
			if (item.fileName.length() == 0) {
				item.fileName = createFileName(uri);
			}
		}
	}

	/** Tells the statusListener when the status differs from the entry's last one. */
	public synchronized void setStatus(String uri, CacheItem.DownloadStatus status) {
		CacheItem item = obtain(uri);
		if (item.status != status) {
			item.status = status;
			notifyStatus(uri, status);
		}
	}

	/** Takes over the entries of other; for a URI both hold, other's entry wins. */
	public void merge(AudioCacheMap other) {
		if (other == null || other == this) {
			return;
		}
		// Copies are taken under other's lock and applied under this one, so the two locks are
		// never held together and later changes to other do not reach these entries.
		Map<String, CacheItem> copies = new LinkedHashMap<String, CacheItem>();
		synchronized (other) {
			for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
				copies.put(entry.getKey(), entry.getValue().copy());
			}
		}
		synchronized (this) {
			for (Map.Entry<String, CacheItem> entry : copies.entrySet()) {
				// Replacing an existing key keeps that key's old position in the insertion order.
				CacheItem old = items.put(entry.getKey(), entry.getValue());
				if (old == null || old.status != entry.getValue().status) {
					notifyStatus(entry.getKey(), entry.getValue().status);
				}
			}
			// Merged entries can push the map past its bound, so trim runs once after all of them
			// are in.
			trim();
		}
	}

	private void notifyStatus(String uri, CacheItem.DownloadStatus status) {
		AudioCacheApi.CacheStatusListener listener = statusListener;
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	/** The entry for uri, added (and the bound kept) if it is new. */
	private CacheItem obtain(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
			trim();
		}
		return item;
	}

	/** Drops the oldest downloaded entries, not being downloaded again, until the bound holds. */
	private void trim() {
		if (items.size() <= maxSize) {
			return;
		}
		List<Map.Entry<String, CacheItem>> downloaded = new ArrayList<Map.Entry<String, CacheItem>>();
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem.DownloadStatus status = entry.getValue().status;
			// Only downloaded entries that are not QUEUED or DOWNLOADING can be evicted; when too
			// few qualify, the map stays over its bound.
			if (entry.getValue().downloaded && status != CacheItem.DownloadStatus.QUEUED
					&& status != CacheItem.DownloadStatus.DOWNLOADING) {
				downloaded.add(entry);
			}
		}
		// A stable sort, so entries downloaded in the same millisecond go in the order added.
		Collections.sort(downloaded, new Comparator<Map.Entry<String, CacheItem>>() {
			@Override
			public int compare(Map.Entry<String, CacheItem> a, Map.Entry<String, CacheItem> b) {
				return Long.compare(a.getValue().downloadedTime, b.getValue().downloadedTime);
			}
		});
		// Example: with a bound of 2, A downloaded at 100, B not downloaded and C downloaded at
		// 50, the candidates sort as C then A; C is dropped, the size becomes 2 and the loop
		// stops.
		for (int i = 0; i < downloaded.size() && items.size() > maxSize; i++) {
			String uri = downloaded.get(i).getKey();
			// The path is read before the entry is removed, because getFilePath looks the entry
			// up.
			String path = getFilePath(uri);
			items.remove(uri);
			File file = new File(path);
			// Counts as success when there was no file name, when the delete worked, or when the
			// file is already gone.
			boolean success = path.length() == 0 || file.delete() || !file.exists();
			DeleteListener listener = deleteListener;
			if (listener != null) {
				listener.onDeleted(uri, path, success);
			}
		}
	}

	/** Writes the entries; a download in progress does not outlive its process, so it is saved as READY. */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(FORMAT_VERSION);
		// Layout: version, count, then per entry the URI, file name, size, progress, status name,
		// downloaded flag and time; readFrom must read them in this same order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			CacheItem.DownloadStatus status = item.status;
			if (status == CacheItem.DownloadStatus.QUEUED || status == CacheItem.DownloadStatus.DOWNLOADING) {
				status = CacheItem.DownloadStatus.READY;
			}
			out.writeUTF(entry.getKey());
			out.writeUTF(item.fileName);
			out.writeInt(item.size);
			out.writeInt(item.progress);
			out.writeUTF(status.name());
			out.writeBoolean(item.downloaded);
			out.writeLong(item.downloadedTime);
		}
	}

	/** Reads what writeTo wrote into a new map with the given bound and no listeners. */
	static AudioCacheMap readFrom(DataInputStream in, int maxSize) throws IOException {
		if (in.readInt() != FORMAT_VERSION) {
			throw new IOException("Unknown audio cache format");
		}
		AudioCacheMap map = new AudioCacheMap(maxSize, null);
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = new CacheItem();
			String uri = in.readUTF();
			item.fileName = in.readUTF();
			item.size = in.readInt();
			item.progress = in.readInt();
			// An unknown status name becomes an IOException, like any other bad file.
			try {
				item.status = CacheItem.DownloadStatus.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				throw new IOException(e);
			}
			item.downloaded = in.readBoolean();
			item.downloadedTime = in.readLong();
			// Entries go in directly rather than through obtain, so no trim runs and no listener
			// fires; a file with more entries than the bound stays over it until the next new
			// entry or merge.
			map.items.put(uri, item);
		}
		return map;
	}
}
