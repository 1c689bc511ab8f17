/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts and a status value kept in private
 * SharedPreferences. Load reads a playlist file, rejects it when it is older than a maximum age,
 * and publishes it as the process-wide current playlist. Expand builds a new playlist from the
 * current one plus four string-array resources and may then save it. Save writes the current
 * playlist to a file. A cancel request is handled in onStartCommand on the main thread, which
 * flags the running loader or expander through volatile fields that the worker checks once each
 * step returns.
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
 * Status changes go through updateStatus so the field and its persisted copy agree. Error and
 * not-loaded broadcasts copy the field's current name, so each is sent after the status it reports
 * has been set.
 */
public class Audioplayer_1588856566_ad64a33f69_PlaylistManager extends IntentService {
	
	/**
	 * These are the actions onHandleIntent accepts. CANCEL is also intercepted in onStartCommand
	 * before it reaches the worker queue.
	 */
	private static final String ACTION_LOAD = "com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_ALL = "com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.action.CANCEL";
	
	private static final String EXTRA_FILENAME = "com.example.songs.amardig.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.example.songs.amardig.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Outcomes are sent through LocalBroadcastManager, so only receivers in this process get them.
	 * LOADED and EXPANDED carry the playlist id, and errors carry the status name.
	 */
	private static final String ACTION_PLAYLIST_LOADED =
			"com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED =
			"com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED =
			"com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR =
			"com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.broadcast.ERROR";
	
	private static final String LOG_TAG = "Audioplayer_1588856566_ad64a33f69_PlaylistManager";
	
	/**
	 * Holds the result of the last successful load or expansion and is shared through the static
	 * accessors. Expand reads it as its input, and load or expand replaces it before sending their
	 * broadcast.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread while
	 * onHandleIntent replaces them on the worker thread. loader holds the file reader during a
	 * load and the writer during a save.
	 */
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile Playlist.PlaylistFile loader = null;
	/**
	 * Set only by a cancel request and never cleared in this class, so later load and expand
	 * requests handled by this instance end as cancelled.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster = null;
	
	public Audioplayer_1588856566_ad64a33f69_PlaylistManager() {
		
		// The name passed to the superclass is used for the worker thread.
		super(LOG_TAG);
		
	}
	
	/**
	 * Keeps the in-memory status, which broadcasts and onDestroy use, in step with the persisted
	 * copy that readStatus returns.
	 */
	private void updateStatus(PlaylistStatus status) {
		
		this.status = status;
		writeStatus("STATUS", status);
		
	}
	
	/**
	 * Lets any component with a context query progress without binding to the service, falling
	 * back to UNKNOWN when nothing has been written yet. The stored string must be a
	 * PlaylistStatus name, because valueOf throws otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences("com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager", MODE_PRIVATE);
		
		if (preferences != null && preferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
		
	}
	
	private void writeStatus(String key, PlaylistStatus status) {
		
		// Opens the same preferences file as readStatus. commit writes synchronously, so the value
		// is stored before the broadcast that follows.
		SharedPreferences preferences = getSharedPreferences("com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager", MODE_PRIVATE);
		
		if (preferences != null) {
			
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				
				editor.putString(key, status.name());
				editor.commit();
				
			}
			
		}
		
	}
	
	/**
	 * Returns the prefix shared by the action strings and the preferences file name.
	 */
	public static String getPrefix() {
		
		return "com.example.songs.amardig.Audioplayer_1588856566_ad64a33f69.PlaylistManager.";
		
	}
	
	static boolean isExpanding(ContextWrapper context) {
		
		return readStatus(context) == PlaylistStatus.EXPANDING;
		
	}
	
	/**
	 * EXPANDING counts as both loading and saving, because an expand request can end by saving its
	 * result.
	 */
	static boolean isLoading(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		
	}
	
	static boolean isSaving(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return status ==  PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		
	}
	
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
		
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
		
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted. An intent without this extra would use one day instead.
	 */
	static Intent createLoadIntent(Context packageContext,
										  String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1588856566_ad64a33f69_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	private void broadcastPlaylistSaved(String filename) {
		
		Intent intent = new Intent();
		
		intent.setAction(ACTION_PLAYLIST_SAVED);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
		
	}
	
	/**
	 * Callers set the failure status first, since the intent reports the current field. A null
	 * filename or id is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intent = new Intent();
		
		intent.setAction(ACTION_ERROR);
		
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
		
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
		
	}
	
	@Override
	public void onDestroy() {
		
		// While saving, loader holds the file being written, so it is not marked cancelled. The
		// expander is cancelled in any state.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			// Runs on the main thread before the intent is queued, so a cancel takes effect while
			// an earlier request is still running on the worker. The intent still reaches
			// onHandleIntent, which ignores it.
			if (ACTION_CANCEL_ALL.equals(intent.getAction())) {
				
				cancelled = true;
				
				if (loader != null) {
					// Marking the state lets loadPlaylist and onHandleIntent see isCancelled once
					// the load returns.
					loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
				
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				
				// LOADING is set first. loadPlaylist then replaces it with FRESH, STALE, NOT_FOUND
				// or ERROR_LOADING, or leaves LOADING when the read is cancelled or fails.
				updateStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeInMilliSecs =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				if (filename != null && ! "".equals(filename)) {
					
					Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
					
					// Cancellation wins over any result, so a playlist read just before a cancel
					// is dropped and currentPlaylist stays unchanged.
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
						
					}
					
					// The status carried here gives the reason, for example STALE for a file older
					// than the max age or NOT_FOUND for a file that does not exist.
					if (playlist == null) {
						
						// not loaded
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS,
								status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notLoadedIntent);
						return;
						
					}
					
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Set before the broadcast so that receivers calling getCurrentPlaylist
						// see this playlist.
						currentPlaylist = playlist;
						
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(loadedIntent);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				updateStatus(PlaylistStatus.EXPANDING);
				
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename;
				boolean save = false;
				
				Playlist playlist = null;
				Playlist expandedPlaylist = null;
				
				// Expansion takes its input from currentPlaylist, so a load must have succeeded
				// earlier in the process. Otherwise the request ends as ERROR_EXPANDING with
				// neither a filename nor an id.
				playlist = currentPlaylist;
				
				if (playlist != null) {
					
					String playlistId = playlist.id;
					
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// The save flag is read only when the filename is not empty. savePlaylist
					// still rejects a null filename with ERROR_SAVING.
					if (!"".equals(filename)) {
						
						save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						
					}
					
					if (cancelled) {
						
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
						
					} else if (playlist != null) {
						
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions =
										resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								expander.description = playlist.description;
								expander.author = playlist.author;
								
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked after expand returns, because a cancel from onStartCommand can
					// arrive while the expander runs.
					if ((expander != null && expander.isCancelled())) {
						
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
						
					}
					
					if (expandedPlaylist != null) {
						
						//success
						
						updateStatus(PlaylistStatus.EXPANDED);
						
						// As in the load path, AudioService is told first, then currentPlaylist is
						// swapped before the broadcast.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						Intent expandedIntent = null;
						
						if (expandedPlaylist != null) {
							
							expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = expandedPlaylist;
							
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							broadcaster.sendBroadcast(expandedIntent);
						}
						
						// Runs after EXPANDED has been set and broadcast, so the status moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
						
					} else {
						
						//error
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						
					}
				} else {
					
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				updateStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = null;
				
				playlist = currentPlaylist;
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saves whatever currentPlaylist holds. A null playlist or a missing filename ends
				// as ERROR_SAVING.
				savePlaylist(playlist, filename);
				
			} else if (ACTION_CANCEL_ALL.equals(action)) {
				
				// cancellation is handled in onStartCommand
				
			}
		}
	}
	
	/**
	 * Returns null unless the file was read completely and is fresh enough. The age is now minus
	 * the file's timestamp: with a one-day limit, a file written 30 hours earlier gives 108000000
	 * ms, which is above 86400000, so STALE is set. A negative age is also STALE, and a max age of
	 * 0 or less skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		
		Playlist result = null;
		
		loader = new Playlist.PlaylistFile();
		
		if (loader == null) {
			return result;
		}
		
		try {
			long elapsedTime = System.currentTimeMillis();
			loader.load(this, filename);
			// Cancelled or failed reads leave the status as LOADING and return null, and
			// onHandleIntent then decides between cancelled and not loaded.
			if (loader.isCancelled() || loader.hasFailed()) {
				// reading was stopped before completing
			} else {
				elapsedTime = elapsedTime - loader.timestamp;
				if (maxAgeInMilliSecs > 0L && (elapsedTime < 0L || elapsedTime > maxAgeInMilliSecs)) {
					updateStatus(PlaylistStatus.STALE);
					return result;
				}
				result = loader.toPlaylist(this);
				updateStatus(PlaylistStatus.FRESH);
				// AudioService receives the playlist here, before onHandleIntent publishes it.
				AudioService.onPlaylistLoaded(result);
			}
		} catch (FileNotFoundException e) {
			updateStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return result;
		
	}
	
	/**
	 * Every failure takes one exit: bad arguments or an IOException fall through to ERROR_SAVING
	 * with an error broadcast naming the file. Success returns early after SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && ! "".equals(filename)) {
			
			updateStatus(PlaylistStatus.SAVING);
			
			// Replacing loader with the writer means onDestroy, which skips loader while SAVING,
			// leaves this write alone.
			loader = new Playlist.PlaylistFile(playlist);
			
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		
	}
}
