/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result through local broadcasts. Each phase is recorded as a PlaylistStatus in
 * a field and in private SharedPreferences under "STATUS", so other components can read the state
 * through the static helpers. A load reads a Playlist.PlaylistFile, rejects it if it is too old,
 * and stores the result in the static loadedPlaylist. Expand and save later act on that shared
 * playlist. A cancel request arrives through onStartCommand on the main thread and sets volatile
 * flags that the worker checks after each step.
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

/**
 *
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1588856216_5ebebaf2c8_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared by every instance of the service and outlives a stopped service
	 * within the same process. Load and expand write it before broadcasting, and the EXPAND and
	 * SAVE actions read it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 * broadcastError copies it into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the current load or save task. onStartCommand and onDestroy cancel it from the main
	 * thread, so it must be visible across threads.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and cleared nowhere in this class, so it stays true until this
	 * instance is destroyed.
	 */
	private volatile boolean cancelled;
	/**
	 * The values the code below uses inline, for the screen and tests that start this service or
	 * listen to its broadcasts.
	 */
	static final String ACTION_LOAD = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.action.CANCEL";
	static final String EXTRA_FILENAME = "com.example.songs.amardig.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String BROADCAST_PLAYLIST_LOADED = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.broadcast.ERROR";

	/**
	 * Obtained in onCreate; every broadcast method relies on onCreate having run first.
	 */
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1588856216_5ebebaf2c8_PlaylistManager() {
		// The string passed to super names the worker thread that runs onHandleIntent.
		super("Audioplayer_1588856216_5ebebaf2c8_PlaylistManager");
	}


	/**
	 * Adding "action.LOAD", "action.EXPAND", "action.CANCEL" or "broadcast.*" to this prefix
	 * yields the same strings as the matching ACTION_ and BROADCAST_ constants.
	 */
	static public String getActionPrefix() {
		return "com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager.";
	}

	/**
	 * Builds an explicit intent for this service. Its FILENAME key is the same string as
	 * EXTRA_FILENAME.
	 */
	static Intent createLoadIntent(Context context,
									  String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
			Audioplayer_1588856216_5ebebaf2c8_PlaylistManager.class);
		intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
		//pass a special value of max age of zero that will have no effect on the load
		intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS",
			0L);
		return intent;
	}

	/**
	 * Reads the status persisted by saveStatus, so callers can check progress without a reference
	 * to the running service. The result is UNKNOWN when nothing has been saved yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			"com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
				PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns null whenever no usable playlist results. If the loader reports cancellation or
	 * failure without throwing, the status is left as the LOADING value that onHandleIntent set.
	 * Stale, missing and unreadable files each get their own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist result = null;

		loader = new Playlist.PlaylistFile();
		if (loader == null) {
			return result;
		}
		PlaylistStatus status;
		try {
			// The time is taken before loading, so time spent reading the file is not counted
			// toward the playlist's age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long playlistAge = now - loader.timestamp;
				// Example: maxAge is one day (86,400,000 ms) and the file's timestamp is 25 hours
				// old, so the age is 90,000,000 ms; that exceeds maxAge and gives STALE and null.
				// A negative age, meaning a timestamp in the future, is also stale. A maxAge of 0
				// skips the check.
				if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return result;
				}
				result = loader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(result);
			}
			return result;
		} catch (FileNotFoundException e) {
			status = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			status = PlaylistStatus.ERROR_LOADING;
		}
		setStatus(status);
		return result;
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast. Otherwise the status moves from SAVING to either SAVED with a PLAYLIST_SAVED
	 * broadcast or ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replacing loader lets CANCEL and onDestroy reach the save task. onDestroy skips it while
		// the status is SAVING.
		loader = new Playlist.PlaylistFile(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load is marked cancelled, but not while saving, so an in-progress
		// write is not cut off when the service stops.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String paramFilename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
			// With no extra, the default maximum age is one day; 0
			// disables the check.
			long paramMaxAge = intent.getLongExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS",
				DateUtils.DAY_IN_MILLIS);

			Playlist playlist = null;

			// A null or empty filename fails as ERROR_LOADING with an error broadcast.
			if(paramFilename != null && !"".equals(paramFilename)) {

				playlist = loadPlaylist(paramFilename, paramMaxAge);
				// Checked after loading, because any of the three flags may have been set on the
				// main thread while the file was being read.
				if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(paramFilename, null);
					return;
				}

			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(paramFilename, null);
				return;
			}

			// When no playlist is returned, the NOT_LOADED broadcast carries the reason that
			// loadPlaylist left in status, such as STALE or NOT_FOUND.
			if(playlist != null) {
				if(playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast is sent, so receivers calling getLoadedPlaylist
					// see the new playlist.
					loadedPlaylist = playlist;
					loadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME",
						paramFilename);
					loadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID",
						playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
			} else {
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS",
					status.name());
				notLoadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME",
					paramFilename);
				broadcastManager.sendBroadcast(notLoadedIntent);
			}
		} else if((getActionPrefix() + "action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist expanded = null;
			// Copying the static into a local keeps a concurrent setLoadedPlaylist from changing
			// the source playlist partway through the expansion.
			Playlist unexpanded = loadedPlaylist;

			if(unexpanded != null) {
				String unexpandedId = unexpanded.id;

				// All four ids must name array resources. A missing extra yields 0, which
				// Resources.getStringArray rejects with Resources.NotFoundException.
				int paramFilesResId = intent.getIntExtra(
					"com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);

				int paramTitlesResId = intent.getIntExtra(
					"com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);

				int paramDescriptionsResId = intent.getIntExtra(
					"com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

				int paramTrackTypesResId = intent.getIntExtra(
					"com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				String paramFilename = intent
					.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");

				boolean saveAfterExpanding = false;
				// An empty filename turns saving off whatever the SAVE_AFTER_EXPANDING flag says.
				if(!"".equals(paramFilename)) {
					saveAfterExpanding = intent
						.getBooleanExtra("com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						false);
				}

				// A cancel that arrived before expansion begins fails as CANCELLED_EXPANDING with
				// the original playlist's id.
				if(!cancelled) {
					if(unexpanded != null) {
						Resources res = getResources();
						if(res != null) {
							expander = new Playlist.PlaylistExpander(unexpanded.id,
								unexpanded.title);
							if(expander != null) {
								String[] files = res.getStringArray(paramFilesResId);
								String[] titles = res.getStringArray(paramTitlesResId);
								String[] descriptions = res.getStringArray(paramDescriptionsResId);
								String[] trackTypes = res.getStringArray(paramTrackTypesResId);
								expander.author = unexpanded.author;
								expander.description = unexpanded.description;
								// The four arrays are passed to expand together and the result is
								// built into a new Playlist. The author and description are copied
								// from the unexpanded playlist first.
								expanded = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedId);
					return;
				}
				// Catches a cancel that arrived while expand was running.
				if(expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedId);
					return;
				}
				if(expanded != null) {
					// Order: status becomes EXPANDED, AudioService is told, loadedPlaylist is
					// replaced, and PLAYLIST_EXPANDED is sent. Only then does an optional save
					// move the status on to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expanded);
					if(expanded != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = expanded;
						expandedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID",
							expanded.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}

					if(saveAfterExpanding) {
						savePlaylist(expanded, paramFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedId);
				}

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

		} else if((getActionPrefix() + "action.SAVE").equals(action)) {

			// Saves whatever loadedPlaylist currently holds. If it is null, savePlaylist replaces
			// this SAVING status with ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(loadedPlaylist, intent
				.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME"));
		} else if((getActionPrefix() + "action.CANCEL").equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	/**
	 * The field feeds broadcastError and onDestroy in this instance, and the preference feeds
	 * readStatus for other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
			"com.example.songs.amardig.Audioplayer_1588856216_5ebebaf2c8.PlaylistManager", Context.MODE_PRIVATE);

		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast. It runs on the worker thread, so the wait does not block the UI.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra lets receivers tell which phase failed, for example CANCELLED_LOADING
	 * versus ERROR_EXPANDING. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String paramFilename, String paramPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS",
			status.name());
		if(paramFilename != null) {
			intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME",
				paramFilename);
		}
		if(paramPlaylistId != null) {
			intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID",
				paramPlaylistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME",
			filename);
		broadcastManager.sendBroadcast(intent);
	}
}
