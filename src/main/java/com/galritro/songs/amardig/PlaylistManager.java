/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static readStatus-based checks can see progress
 * from any ContextWrapper. A successful load or expand becomes the static current playlist, which
 * a later expand or save reads, so an expand needs a current playlist set by a load or by
 * setCurrentPlaylist. Cancel requests are caught in onStartCommand on the main thread, which flags
 * the volatile task fields that the worker checks.
 */
package com.galritro.songs.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {

	public PlaylistManager() {
		super("Audioplayer_1588854518_359b0784e0_PlaylistManager");
	}

	/**
	 * Preferences file holding the persisted status under the STATUS key; putStatusPref writes it
	 * and readStatus reads it.
	 */
	private static final String PREFS_NAME =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager";
	public static final String ACTION_LOAD =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager.action.CANCEL";
	public static final String BC_PLAYLIST_LOADED =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager"
		+ ".broadcast.PLAYLIST_LOADED";
	public static final String BC_PLAYLIST_NOT_LOADED =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager"
		+ ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BC_PLAYLIST_EXPANDED =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager"
		+ ".broadcast.PLAYLIST_EXPANDED";
	public static final String BC_PLAYLIST_SAVED =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager"
		+ ".broadcast.PLAYLIST_SAVED";
	public static final String BC_ERROR =
		"com.lorvane.songs.amardig.Audioplayer_1588854518_359b0784e0.PlaylistManager"
		+ ".broadcast.ERROR";

	/**
	 * Only a positive value enables the staleness check in load; when the extra is absent, a load
	 * request uses one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.FILES_RES_ID";
	public static final String EXTRA_FILENAME =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.FILENAME";
	public static final String EXTRA_TITLES_RES_ID =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS =
		"com.lorvane.songs.amardig.PlaylistManager"
		+ ".extra.STATUS";

	/**
	 * Shared by all instances and by callers through the static accessors; load and expand replace
	 * it, while expand and save read it.
	 */
	static private Playlist currentPlaylist = null;

	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile; holds the load or save task most recently started.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request in onStartCommand; the worker checks it after a load and before an
	 * expand.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the last value written to preferences; error and not-loaded broadcasts send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public static final String STATUS = "STATUS";

// Broadcast
	private LocalBroadcastManager broadcaster;

	/**
	 * A max age of 0 makes load accept the file however old its timestamp is.
	 */
	static Intent createLoadIntent(Context c, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, c, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private Playlist load(final String filename,
			final long maxAgeInMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// Taken before reading, so the time spent loading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel, or on failure without an exception, no status is set here, so status
				// stays LOADING and null is returned.
				if (! loader.isCancelled() && ! loader.hasFailed()) {
					// A negative age means timestamp is later than now, and is treated as stale.
					// Example: limit 1000, age 1500, so STALE.
					long age = (now-loader.timestamp);
					if (maxAgeInMillisecs > 0) {
						if (age < 0 || age > maxAgeInMillisecs) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					playlist = loader.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
// Also tell playback service about it
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			catch (FileNotFoundException e) {
				// A missing file returns null with NOT_FOUND, which onHandleIntent passes on in
				// the not-loaded broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gives UNKNOWN when the preferences or the key are missing; it reads only preferences, so it
	 * works from any context, not just the running service.
	 */
	static PlaylistStatus readStatus(final ContextWrapper c) {
		PlaylistStatus ret =  PlaylistStatus.UNKNOWN;
		final SharedPreferences p =
			c.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		if (p != null && p.contains(STATUS)) {
			ret = PlaylistStatus.valueOf(p.getString(STATUS,
				PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	public static String getPrefsName() {
		return PREFS_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}

	/**
	 * True while the worker is handling a load or expand request, as recorded in preferences.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper c) {
		final PlaylistStatus p = readStatus(c);
		return p == PlaylistStatus.LOADING
			|| p == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper c) {
		final PlaylistStatus p = readStatus(c);
		return p == PlaylistStatus.SAVING
			|| p == PlaylistStatus.EXPANDING;
	}

	/**
	 * A null playlist, a null or empty filename, and an IOException all end in ERROR_SAVING plus
	 * an error broadcast; only a completed write reaches SAVED and the saved broadcast.
	 */
	private void save(Playlist playlist, final String filename) {
		if (playlist != null
				&& filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in loader, so while status is SAVING, onDestroy leaves this task running.
			loader = new Playlist.PlaylistFile(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSavedMsg(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastErrorMsg(filename, null);
	}

	/**
	 * Updates the field and the preferences together, so broadcasts from this service and the
	 * static readers agree.
	 */
	private void setStatus(final PlaylistStatus s) {
		status = s;
		putStatusPref(STATUS, s);
	}

	private void broadcastSavedMsg(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BC_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void putStatusPref(final String key,
			final PlaylistStatus value) {
		final SharedPreferences p =
			this.getSharedPreferences(PREFS_NAME,	Context.MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor editor = p.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call right after sees the new
				// value; this runs on the worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Receivers tell failures apart by the status extra, e.g. ERROR_SAVING or CANCELLED_EXPANDING;
	 * the filename and id extras are added only when non-null.
	 */
	private void broadcastErrorMsg(final String filename,
			final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BC_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		// broadcaster must exist before any intent is handled; onCreate runs before onStartCommand
		// and onHandleIntent.
		super.onCreate();
		// Get a handle to the LocalBroadcastManager.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// Recorded before the filename check, so isLoadingOrExpanding reports true as soon as
			// the worker takes the request.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, a file older than one day, or with a timestamp later than now, is
			// treated as stale.
			final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DateUtils.DAY_IN_MILLIS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastErrorMsg(filename, null);
				return;
			}
			Playlist playlist = load(filename, maxAgeInMillisecs);
			// A cancel that arrived during load wins over any result: a loaded playlist is dropped
			// and not made current.
			if (cancelled
				|| (loader != null && loader.isCancelled())
				|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastErrorMsg(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					Intent msg = new Intent();
					msg.setAction(BC_PLAYLIST_LOADED);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					// Made current before broadcasting, so a receiver calling getCurrentPlaylist
					// sees the new playlist.
					currentPlaylist = playlist;
					msg.putExtra(EXTRA_FILENAME, filename);
					msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(msg);
				}
				return;
			}
			else {
					Intent msg = new Intent();
					msg.setAction(BC_PLAYLIST_NOT_LOADED);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					// status tells why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the
					// loader failed without throwing.
					msg.putExtra(EXTRA_STATUS, status.name());
					msg.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(msg);
				return;
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion starts from the current playlist; without one, it ends in ERROR_EXPANDING
			// with neither filename nor id in the broadcast.
			Playlist playlist = currentPlaylist;
			Playlist retP = null;
			if (playlist != null) {
				// Kept for error broadcasts after expansion, since expand builds a new playlist.
				String oldId = playlist.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a filename that is not empty; otherwise the expanded
				// playlist is only broadcast.
				final boolean saveAfterExpanding = ! "".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// Catches a cancel sent before expansion began.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastErrorMsg(null, playlist.id);
					return;
				}
				else if (playlist != null) {
					Resources r = getResources();
					if (r != null) {
						// Seeded with the current playlist's id, title, author and description so
						// the result keeps them; the four arrays come from the resource ids in the
						// intent.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							expander.author = playlist.author;
							expander.description = playlist.description;
							retP = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after expand returns, because cancel() from the main thread may stop it
				// partway.
				if ((expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastErrorMsg(null, oldId);
					return;
				}
				if (retP != null) {
					setStatus(PlaylistStatus.EXPANDED);
// Also tell playback service about it
					AudioService.onPlaylistExpanded(retP);
					if (retP != null) {
						Intent msg = new Intent();
						msg.setAction(BC_PLAYLIST_EXPANDED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the current playlist before the broadcast and before the
						// optional save, which writes retP.
						currentPlaylist = retP;
						msg.putExtra(EXTRA_PLAYLIST_ID, retP.id);
						broadcaster.sendBroadcast(msg);
					}
					if (saveAfterExpanding) {
						save(retP, filename);
					}
					return;
				}
				else {
					// Reached when resources were unavailable or the build returned null.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastErrorMsg(null, oldId);
					return;
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastErrorMsg(null, null);
				return;
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			save(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
			;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread while onHandleIntent may be busy on the worker, so the
				// flags set here are what stop a running task.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued here; the CANCEL branch of onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stop unfinished work, but let a running save complete
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
		}
		// The expander is cancelled whatever the status is, unlike the loader above.
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

}
