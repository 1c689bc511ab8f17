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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioplayerPlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives a single intent and service instance; load and expand
	 * replace it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Kept in memory for the broadcasts; updateStatus also persists every change so other
	 * components can read it through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never reset here, so after a cancel every later load or
	 * expand handled by this instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	private static final String PREFS_NAME = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager";
	private static final String PREFS_STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.action.CANCEL";
	public static final String EXTRA_KEY_STATUS = "com.example.songs.player.PlaylistManager.extra.STATUS";
	public static final String EXTRA_KEY_FILENAME = "com.example.songs.player.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_KEY_MAX_AGE_MILLISECS = "com.example.songs.player.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_KEY_PLAYLIST_ID = "com.example.songs.player.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_KEY_SAVE_AFTER_EXPANDING = "com.example.songs.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_KEY_FILES_RES_ID = "com.example.songs.player.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_KEY_TYPES_RES_ID = "com.example.songs.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_KEY_DESCRIPTIONS_RES_ID = "com.example.songs.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_KEY_TITLES_RES_ID = "com.example.songs.player.PlaylistManager.extra.TITLES_RES_ID";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.example.songs.player.Audioplayer_1588856485_51d5e3c484.PlaylistManager.broadcast.ERROR";

	/**
	 * An <code>IntentService</code> is used here so that loading, expanding and
	 * saving the playlist can be done in the background without affecting the
	 * user interface thread.
	 */
	public AudioplayerPlaylistManager() {
		// Names the worker thread on which onHandleIntent runs.
		super("Audioplayer_1588856485_51d5e3c484_PlaylistManager");
	}

	/**
	 * Creates a new <code>Intent</code> specifying how to load a playlist.
	 */
	static Intent createLoadIntent(final Context context, final String pathname) {
		// The max age of 0 turns the age check off; without this extra onHandleIntent would use
		// its one-day default.
		final Intent intent = new Intent(
				AudioplayerPlaylistManager.ACTION_LOAD, null,
				context, AudioplayerPlaylistManager.class);
		intent.putExtra(
				AudioplayerPlaylistManager.EXTRA_KEY_FILENAME,
				pathname);
		intent.putExtra(
				AudioplayerPlaylistManager.EXTRA_KEY_MAX_AGE_MILLISECS,
				0L);
		return intent;
	}

	/**
	 * Loads a playlist from a file
     *
	 * @param pathname
	 *            the name of the playlist file to be read, in the app's files directory
	 * @param maxAgeMilliSecs
	 *            the maximum age of the file, or 0 for no limit
	 * @return the playlist or <code>null</code> if there was a problem loading
	 *         it
	 */
	private Playlist loadPlaylist(final String pathname,
			final long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// Taken before the load starts. With a limit set, a negative age counts as stale.
				// Example: limit 86400000, file modified 90000000 ms earlier, age 90000000 >
				// limit, so STALE and null is returned.
				final long startMillis = System.currentTimeMillis();
				loader.load(this, pathname);
				// A cancelled or failed load returns null and leaves the status as the caller set
				// it, usually LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// playlist not cancelled or error during load
					// Compare how old the file is against the max. age
					final long fileAge = startMillis - loader.timestamp;
					if (maxAgeMilliSecs > 0
							&& (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
						// file is no longer considered current
						updateStatus(PlaylistStatus.STALE);
					} else {
						// file still current
						playlist = loader.toPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						// The service is told only about a fresh playlist; a stale file is read
						// but discarded.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (final FileNotFoundException fnf) {
				// Must come before the IOException catch, since FileNotFoundException is a
				// subclass; a missing file gets its own status.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Get the current status of the playlist manager
     *
	 * @param context context mostly used to get shared preferences file
	 * @return the status
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if the
		// stored text is not a constant name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				AudioplayerPlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs
					.contains(AudioplayerPlaylistManager.PREFS_STATUS_KEY)) {
				status = PlaylistStatus
						.valueOf(prefs
								.getString(
										AudioplayerPlaylistManager.PREFS_STATUS_KEY,
										PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Prefix for keys in this manager's preferences file.
	 */
	public static String getPrefsKeyPrefix() {
		return AudioplayerPlaylistManager.PREFS_NAME + ".";
	}

	/**
	 * Specifies which playlist is the current one
     *
	 * @param playlist
	 *            the playlist to be assigned as the current one
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		AudioplayerPlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves an entire playlist to a file
     *
	 * @param playlist playlist to be saved
	 * @param pathname the name of the playlist file, in the app's files directory
	 */
	private void savePlaylist(final Playlist playlist, final String pathname) {
		// A null playlist or a null or empty path gives ERROR_SAVING without touching any file.
		if (playlist == null || pathname == null || "".equals(pathname)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(pathname, null);
		} else {
			// While the status is SAVING, onDestroy does not mark the loader cancelled.
			updateStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistFile(playlist);
			if (loader == null) {
				return;
			} else {
				try {
					loader.save(this, pathname);
					// SAVED is set only if save returns without an exception.
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(pathname);
				} catch (final IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(pathname, null);
				}
			}
		}
	}

	/**
	 * Updates the current status of the playlist manager
     *
	 * @param newStatus
	 *            the new status
	 */
	private void updateStatus(final PlaylistStatus newStatus) {
		// The in-memory value is set first because broadcastError reads it, so call this before
		// broadcasting.
		status = newStatus;
		persistStatus(
				AudioplayerPlaylistManager.PREFS_STATUS_KEY, newStatus);
	}

	/**
	 * Broadcasts the Playlist Saved broadcast message
     *
	 * @param filename the filename used
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent dispatchIntent = new Intent();
		dispatchIntent
				.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_SAVED);
		dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);
		dispatchIntent.putExtra(
				AudioplayerPlaylistManager.EXTRA_KEY_FILENAME, filename);
		// Local broadcasts reach only receivers inside this app's process.
		broadcaster.sendBroadcast(dispatchIntent);
	}

	/**
	 * Saves the current status of the playlist manager
     *
	 * @param key
	 *            the preferences key
	 * @param newStatus
	 *            the current status of the playlist manager
	 */
	private void persistStatus(final String key, final PlaylistStatus newStatus) {
		final SharedPreferences prefs = getSharedPreferences(
				AudioplayerPlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value once
				// this returns; acceptable because this runs on the worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the Error broadcast message
     *
	 * @param filename the filename used
	 * @param playlistId the playlist id used
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent dispatchIntent = new Intent();
		dispatchIntent
				.setAction(AudioplayerPlaylistManager.BROADCAST_ERROR);
		dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);
		dispatchIntent.putExtra(
				AudioplayerPlaylistManager.EXTRA_KEY_STATUS,
				status.name());
		if (filename != null) {
			dispatchIntent
					.putExtra(
							AudioplayerPlaylistManager.EXTRA_KEY_FILENAME,
							filename);
		}
		if (playlistId != null) {
			dispatchIntent
					.putExtra(
							AudioplayerPlaylistManager.EXTRA_KEY_PLAYLIST_ID,
							playlistId);
		}
		broadcaster.sendBroadcast(dispatchIntent);
	}

	/**
	 * Get the current playlist
     *
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return AudioplayerPlaylistManager.currentPlaylist;
	}

	/**
	 * Checks to see if the playlist manager is currently expanding a playlist
     * into a fully detailed version
     *
	 * @param context context mostly used to get shared preferences file
	 * @return <b>true</b> if the playlist manager is expanding the playlist,
	 *         otherwise <b>false</b>
	 */
	static boolean isExpanding(final ContextWrapper context) {
		// Reads the persisted status, so a status left behind by a process that died mid-task
		// still reads as busy.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks to see if the playlist manager is currently loading or expanding a playlist
     *
	 * @param context context mostly used to get shared preferences file
	 * @return <b>true</b> if the playlist manager is loading or expanding the playlist, otherwise <b>false</b>
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus tmpStatus = readStatus(context);
		return tmpStatus == PlaylistStatus.LOADING
				|| tmpStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks to see if the playlist manager is currently saving or expanding a
	 * playlist
     *
	 * @param context context mostly used to get shared preferences file
	 * @return <b>true</b> if the playlist manager is saving or expanding the playlist,
	 *         otherwise <b>false</b>
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus tmpStatus = readStatus(context);
		return tmpStatus == PlaylistStatus.SAVING
				|| tmpStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get a local broadcast manager
		broadcaster = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load is cancelled unless a save is in progress.
		if (status != PlaylistStatus.SAVING && loader != null) {
			// Cancel any loading file task
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (AudioplayerPlaylistManager.ACTION_LOAD.equals(action)) {
				// Stored before the path is checked, so readers see LOADING while this intent
				// runs.
				updateStatus(PlaylistStatus.LOADING);
				final String pathname = intent
						.getStringExtra(AudioplayerPlaylistManager.EXTRA_KEY_FILENAME);
				// Defaults to one day
				final long maxAgeMilliSecs = intent
						.getLongExtra(
								AudioplayerPlaylistManager.EXTRA_KEY_MAX_AGE_MILLISECS,
								DateUtils.DAY_IN_MILLIS);
				if (pathname == null || "".equals(pathname)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(pathname, null);
				} else {
					final Playlist playlist = loadPlaylist(pathname,
							maxAgeMilliSecs);
					// Check whether the playlist manager was cancelled
					// during processing of the playlist
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(pathname, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast a message on the local broadcast manager
							// indicating the playlist has loaded
							Intent dispatchIntent = new Intent();
							dispatchIntent
									.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_LOADED);
							dispatchIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced only after a successful load that was not cancelled.
							AudioplayerPlaylistManager.currentPlaylist = playlist;
							dispatchIntent
									.putExtra(
											AudioplayerPlaylistManager.EXTRA_KEY_FILENAME,
											pathname);
							dispatchIntent
									.putExtra(
											AudioplayerPlaylistManager.EXTRA_KEY_PLAYLIST_ID,
											playlist.id);
							broadcaster.sendBroadcast(dispatchIntent);
						}
					} else {
						// Broadcast a message using the local broadcast manager
						// indicating the playlist could not be loaded
						Intent dispatchIntent = new Intent();
						dispatchIntent
								.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						dispatchIntent.addCategory(Intent.CATEGORY_DEFAULT);
						dispatchIntent
								.putExtra(
										AudioplayerPlaylistManager.EXTRA_KEY_STATUS,
										status.name());
						dispatchIntent
								.putExtra(
										AudioplayerPlaylistManager.EXTRA_KEY_FILENAME,
										pathname);
						broadcaster.sendBroadcast(dispatchIntent);
					}
				}
			} else if (AudioplayerPlaylistManager.ACTION_EXPAND
					.equals(action)) {
				Playlist result = null;
				updateStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = AudioplayerPlaylistManager.currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// A missing id defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException, so an expand intent must carry all four ids.
					final int filesResId = intent
							.getIntExtra(
									AudioplayerPlaylistManager.EXTRA_KEY_FILES_RES_ID,
									0);
					final int titlesResId = intent
							.getIntExtra(
									AudioplayerPlaylistManager.EXTRA_KEY_TITLES_RES_ID,
									0);
					final int descriptionsResId = intent
							.getIntExtra(
									AudioplayerPlaylistManager.EXTRA_KEY_DESCRIPTIONS_RES_ID,
									0);
					final int typesResId = intent
							.getIntExtra(
									AudioplayerPlaylistManager.EXTRA_KEY_TYPES_RES_ID,
									0);
					final String pathname = intent
							.getStringExtra(AudioplayerPlaylistManager.EXTRA_KEY_FILENAME);
					boolean saveAfterExpand = false;
					// Only an empty path skips the save flag; a null path with the flag reaches
					// savePlaylist and ends as ERROR_SAVING.
					if (!"".equals(pathname)) {
						saveAfterExpand = intent.getBooleanExtra(
								AudioplayerPlaylistManager.EXTRA_KEY_SAVE_AFTER_EXPANDING,
								false);
					}

					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources res = getResources();

						if (res != null) {
							expander = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);

								String[] types = res
										.getStringArray(typesResId);

								// Copies the settings of the loaded playlist
								expander.author = playlist.author;
								expander.description = playlist.description;

				                // Process the track lists
				                result = expander.expand(files, titles, descriptions, types).build();
							}
						}
					}
					// Checked after expanding, so a cancelled expansion is discarded and
					// currentPlaylist is kept.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(result);
						// Posts a message announcing the expanded playlist
						if (result != null) {
							final Intent dispatchIntent = new Intent();
							dispatchIntent
									.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							dispatchIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before saving, so a later SAVE intent writes the expanded
							// version.
							AudioplayerPlaylistManager.currentPlaylist = result;
							dispatchIntent
									.putExtra(
											AudioplayerPlaylistManager.EXTRA_KEY_PLAYLIST_ID,
											result.id);
							broadcaster.sendBroadcast(dispatchIntent);
						}
						if (saveAfterExpand) {
							// The status then moves on to SAVING and SAVED or ERROR_SAVING,
							// overwriting EXPANDED.
							savePlaylist(result, pathname);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Nothing has been loaded yet, so there is nothing to expand.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (AudioplayerPlaylistManager.ACTION_SAVE
					.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again or replaces it with ERROR_SAVING.
				savePlaylist(
						AudioplayerPlaylistManager.currentPlaylist,
						intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_KEY_FILENAME));
			} else if (AudioplayerPlaylistManager.ACTION_CANCEL
					.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread while onHandleIntent may be busy, so a cancel takes effect
		// at once instead of waiting in the queue; this is why the shared fields are volatile.
		if (intent != null
				&& AudioplayerPlaylistManager.ACTION_CANCEL
						.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping triggers onDestroy, which cancels the loader again unless a save is
			// running.
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
