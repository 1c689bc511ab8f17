/*
 * Runs playlist work for one player screen as an IntentService. A load reads a file into the
 * static loadedPlaylist, an expand replaces that playlist with one built from four string-array
 * resources, and a save writes whatever it holds, so the work must go load (or setLoadedPlaylist),
 * then expand, then save. Every step stores a PlaylistStatus both in the volatile field and in a
 * private preference file, and the static queries read that file from any context. A cancel is
 * caught in onStartCommand on the main thread, which flags the running reader or expander and sets
 * the cancelled field that onHandleIntent checks afterwards.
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
 * IntentService that loads, expands and saves the shared playlist on its worker thread, one intent
 * at a time. Each outcome is sent as a local broadcast, and the status is kept in shared
 * preferences so other components can query it.
 */
public class Audioplayer_1588856299_11fb7506cd_PlaylistManager extends IntentService {
	
	/**
	 * Each action and broadcast string starts with the text getActionPrefix returns, but is
	 * spelled out in full rather than built from it.
	 */
	public static final String ACTION_LOAD_PLAYLIST 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.action.LOAD";
	
	public static final String ACTION_EXPAND_PLAYLIST 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE_PLAYLIST 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.action.SAVE";
	
	public static final String ACTION_CANCEL 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcasts go out through LocalBroadcastManager, so only receivers registered with it inside
	 * the app's process get them; every one carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED 
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_ERROR
		= "com.galritro.songs.amardig.Audioplayer_1588856299_11fb7506cd.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a shorter prefix without the screen class part, so they do not begin with
	 * getActionPrefix().
	 */
	public static final String EXTRA_FILENAME 
		= "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_FILES_RES_ID 
		= "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID 
		= "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID 
		= "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID 
		= "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_MAX_AGE_MILLISECS
		= "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID 
		= "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING 
		= "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Carries PlaylistStatus.name() on not-loaded and error broadcasts; receivers turn it back
	 * with valueOf.
	 */
	public static final String EXTRA_STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";

	/**
	 * Key of the single entry in the preference file named after getActionPrefix without its final
	 * dot.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread; it starts as UNKNOWN, the same value getStatus returns when nothing is
	 * stored.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the reader during a load and the writer during a save; onStartCommand and onDestroy
	 * set its state to CANCELLED from the main thread, and the worker checks isCancelled
	 * afterwards.
	 */
	private volatile Playlist.PlaylistFile loadTask;
	/**
	 * Never reset to null once an expansion starts, so its cancelled state is still seen by the
	 * load branch of onHandleIntent.
	 */
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set only by a cancel intent and never cleared in this class, so after a cancel every later
	 * load or expand handled by the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance; it is the input of expand and save and is
	 * shared with callers of getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Obtained in onCreate, which runs before any intent reaches onHandleIntent, so the broadcast
	 * helpers use it without a check.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * The name given to super names the IntentService worker thread.
	 */
	public Audioplayer_1588856299_11fb7506cd_PlaylistManager() {
		super("Audioplayer_1588856299_11fb7506cd_PlaylistManager");
	}



	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent (Context context, String filename) {
		// The explicit class makes the intent start this service directly, and the action picks
		// the load branch in onHandleIntent.
		Intent intent = new Intent (ACTION_LOAD_PLAYLIST, null, context, 
				Audioplayer_1588856299_11fb7506cd_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Returns the playlist only if the read neither failed nor was cancelled and the file is
	 * fresh. Otherwise it returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING,
	 * or left at LOADING after a cancel or failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// A new reader per load replaces loadTask, so a cancel request reaches only the read now
		// in progress.
		loadTask = new Playlist.PlaylistFile();
		
		if (loadTask != null) {
			
			try {
				// The time is taken before reading, so time spent reading does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				
				// The reader fills in timestamp, which the age check below compares with now.
				loadTask.load(this, filename);
				
				if (loadTask.isCancelled() || loadTask.hasFailed()) {
					// cancelled or failed while reading the file
				} else {
					long ageMillis = now - loadTask.timestamp;
					
					// A timestamp in the future (negative age) also counts as stale. Example: with
					// a max age of 86400000 ms, a file written 25 hours ago has an age of 90000000
					// ms, so it is STALE and nothing is returned.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loadTask.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service receives the playlist here, before onHandleIntent
						// broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfex) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to be reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		
		return playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancel is handled here, on the main thread, as soon as the intent arrives. onHandleIntent
	 * would only see it after the queued work finished, so the flags are set on the running tasks
	 * instead.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				// The flag also covers work whose task object does not exist yet when the cancel
				// arrives.
				cancelled = true;
				
				if (loadTask != null) {
					loadTask.state = Playlist.PlaylistFile.TaskState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}

				// stopSelf() without an id stops the service whatever else is queued, which leads
				// to onDestroy and its task cancelling.
				stopSelf();
			}		
		}
		
		// The cancel intent is still queued by super; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	@Override
	public void onDestroy() {
		
		// A write in progress is never cancelled. While saving, loadTask holds the writer created
		// in savePlaylist.
		if (status != PlaylistStatus.SAVING) {
			// cancel reading the file if it is still being read
			
			if ((loadTask != null) 
					&& (loadTask.isPending() || loadTask.isRunning())) {
				loadTask.state = Playlist.PlaylistFile.TaskState.CANCELLED;
			}
		}
		
		// The expander is cancelled whatever the status, unlike the reader above.
		if (expandTask != null) {
			if (expandTask.isPending() || expandTask.isRunning()) {
				expandTask.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/*
	 * Handle the incoming intents
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A null intent does nothing and changes no status.
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// LOADING is stored first, so isLoading reports true while the file is read, and a
				// broadcast after a silent read failure still says LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent.
				// createLoadIntent always sets 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						DateUtils.DAY_IN_MILLIS);
				
				// For a null filename the error broadcast has no filename extra; for an empty one
				// it carries the empty string.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the null-playlist case, so a cancelled load
					// reports CANCELLED_LOADING through an error broadcast instead of "not
					// loaded".
					if (cancelled 
							|| ((loadTask != null) && loadTask.isCancelled()) // cancelled while reading the file  
							|| ((expandTask != null) && expandTask.isCancelled())) { // expanding had started before but was cancelled right after
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						
						// The status stays FRESH, as set by loadPlaylist.
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						
						// Reached for STALE, NOT_FOUND and ERROR_LOADING, and also when the reader
						// failed without being cancelled, in which case the status sent is still
						// LOADING.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				// While EXPANDING, isLoading, isSaving and isExpanding all return true.
				setStatus(PlaylistStatus.EXPANDING);
				
				// playlistId is kept so the cancel and error broadcasts below can name the source
				// playlist.
				String playlistId = null;				
				Resources resources;
				String[] urlsArray;
				String[] titlesArray;
				String[] descriptionsArray;
				String[] trackTypesArray;
				int filesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				boolean saveAfterExpanding;
				String filename;
				Playlist unexpandedPlaylist;
				Playlist expandedPlaylist;
				
				// Expansion works on the playlist held in the static field, set by an earlier load
				// broadcast or by setLoadedPlaylist.
				unexpandedPlaylist = getLoadedPlaylist();
				expandedPlaylist = null;
				
				if (unexpandedPlaylist == null) {
					// nothing loaded that could be expanded
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no playlist there is no id or filename to report, so both extras are
					// left out.
					broadcastError(null, null);
					return;
				}
				
				if (unexpandedPlaylist != null) {
					playlistId = unexpandedPlaylist.id;
				}
				
				// All four ids are looked up below as string arrays.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				saveAfterExpanding = false;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// A null filename still passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					// Saving after expansion needs this flag; without it the expanded playlist is
					// only broadcast.
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				if (cancelled) {
					// can not use expandTask to check, since it may be not created yet
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// The error names the source playlist by id and has no filename.
					broadcastError(null, unexpandedPlaylist.id);
					expandedPlaylist = null;
					return;
				} else if (unexpandedPlaylist == null) {
					expandedPlaylist = null;
				} else {
					resources = this.getResources();
					
					if (resources != null) {
						// The expander is stored in expandTask before any array is read, so a
						// cancel intent arriving during expand can flag it.
						expandTask = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
						
						if (expandTask != null) {
							// An absent id extra reads as 0, and getStringArray throws
							// Resources.NotFoundException for an id that does not exist.
							urlsArray = resources.getStringArray(filesResId);
							titlesArray = resources.getStringArray(titlesResId);
							descriptionsArray = resources.getStringArray(descriptionsResId); 
							trackTypesArray = resources.getStringArray(trackTypesResId);
							
							// The metadata is copied onto the expander so the expanded playlist
							// keeps the original's author and description.
							expandTask.author = unexpandedPlaylist.author;
							expandTask.description = unexpandedPlaylist.description;
							
							// The arrays go in the order urls, titles, descriptions, track types,
							// and build turns the expander's result into the new playlist.
							expandedPlaylist = expandTask.expand(urlsArray, 
									titlesArray, descriptionsArray, trackTypesArray).build();
						}
					}
				}
				
				// A cancelled expander reports CANCELLED_EXPANDING even if expand returned a
				// playlist; that playlist is not broadcast.
				if ((expandTask != null) && expandTask.isCancelled()) {
					// cancelled while expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The audio service gets the expanded playlist before the broadcast goes out.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					// This replaces the static loaded playlist with the expanded one, so the save
					// below and later save intents write the expanded version.
					broadcastPlaylistExpanded(expandedPlaylist);
					
					if (saveAfterExpanding) {
						// Saving runs on the same worker thread, so the status goes EXPANDED, then
						// SAVING and SAVED or ERROR_SAVING, or straight to ERROR_SAVING if the
						// filename is null.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// couldn't expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}							
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// SAVING is stored at once, so isSaving is true even before savePlaylist checks
				// its input.
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds now: the last loaded or expanded playlist,
				// or one given to setLoadedPlaylist.
				Playlist playlist = getLoadedPlaylist();
				
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// no processing necessary in onHandleIntent, only needed in onStartCommand
			}
		}
	}
	
	/**
	 * A null playlist, a null or empty filename, or a failed write all end in ERROR_SAVING. The
	 * writer is stored in loadTask, so onDestroy sees SAVING and leaves it running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (!(playlist == null || filename == null || "".equals(filename))) {
			
			// TODO How to cancel saving?
			
			setStatus(PlaylistStatus.SAVING);
			
			loadTask = new Playlist.PlaylistFile(playlist);
			
			if (loadTask != null) {
				try {
					// Only IOException is caught, and either way the method ends with exactly one
					// broadcast.
					loadTask.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// This return skips the error path below, which every other route through the
					// method reaches.
					return;
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The static playlist is set before the broadcast, so receivers calling getLoadedPlaylist see
	 * it. A null playlist sends nothing.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			// Receivers get only the filename and id; they read the playlist itself through
			// getLoadedPlaylist.
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Sent only after SAVED is stored, with the filename as its one extra.
	 */
	private void broadcastPlaylistSaved(String filename) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
		
	private void broadcastPlaylistNotLoaded(String filename) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Receivers read EXTRA_STATUS to tell STALE, NOT_FOUND, ERROR_LOADING or LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * As with the load broadcast, the static playlist is replaced before sending and only the id
	 * travels in the intent; a null playlist sends nothing and leaves the field as it was.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * The status is sent by name, so setStatus must run before this to give receivers the reason.
	 * Null filename or id extras are left out.
	 */
	private void broadcastError (String filename, String playlistId) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/*
	 * Set the current status of the Playlist and save it
	 * in the shared preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds the status extra of the broadcasts, and the stored copy feeds the static
		// queries; both change on every call.
		this.status = status;
		
		saveStatus(PREF_STATUS, status);
	}
	
	/**
	 * The preference file name is the action prefix without its trailing dot and must match
	 * saveStatus. Returns UNKNOWN if nothing was saved yet. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences pref;
		
		pref = contextWrapper.getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);
		
		if (pref != null) {
			if (pref.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/*
	 * Save the status in the shared preferences
	 */
	private void saveStatus (String key, PlaylistStatus status) {
		SharedPreferences pref;
		SharedPreferences.Editor prefEditor;
		
		pref = getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);
		
		if (pref != null) {
			prefEditor = pref.edit();
			
			if (prefEditor != null) {
				// Stored by enum name; renaming a PlaylistStatus constant leaves old stored names
				// that make valueOf in getStatus throw.
				prefEditor.putString(key, status.name());
				prefEditor.commit(); // synchronous save, as opposed to apply()
			}
		}
	}

	/**
	 * Returns null until a load, an expand or setLoadedPlaylist supplies a playlist.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Lets callers choose the playlist the next expand or save intent works on.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * True while LOADING or EXPANDING.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		boolean isLoading = false;
		
		PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING) {
			isLoading = true;
		}
		
		return isLoading;
	}

	/**
	 * EXPANDING counts as saving here even when no save follows the expansion.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		boolean isSaving = false;
		
		PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING) {
			isSaving = true;
		}
		
		return isSaving;
	}

	/**
	 * Reads the stored status, so it answers even when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean isExpanding = false;
		
		PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		
		return isExpanding;
	}
	
	/**
	 * The prefix ends with a dot; getStatus and saveStatus strip it to form the preference file
	 * name.
	 */
	public static String getActionPrefix() {
		// Equal to the start of the ACTION_ and BROADCAST_ strings above.
		return "com.galritro.songs.amardig" + ".Audioplayer_1588856299_11fb7506cd" + ".PlaylistManager.";
	}
}
