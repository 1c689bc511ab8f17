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
 * Background (IntentService) task which loads, expands, and saves playlists,
 * reporting the results through local broadcasts.
 */
public class Audioplayer_1588856638_439feb11ab_PlaylistManager extends IntentService
{
	//
	// Constants
	// Constants: Actions
	private static final String     SERVICE_NAME       = "Audioplayer_1588856638_439feb11ab_PlaylistManager";
	/**
	 * Used as the shared preferences file name and, through ACTION_PREFIX, as the start of every
	 * action and broadcast name. Changing it also changes the actions that senders and receivers
	 * match on.
	 */
	private static final String     PREFERENCES_NAME   = "com.example.songs.amardig.Audioplayer_1588856638_439feb11ab.PlaylistManager";
			static final String     ACTION_PREFIX 	   = PREFERENCES_NAME + ".";
	public  static final String     ACTION_LOAD        = ACTION_PREFIX + "action.LOAD";
	public  static final String     ACTION_SAVE        = ACTION_PREFIX + "action.SAVE";
	public  static final String     ACTION_EXPAND      = ACTION_PREFIX + "action.EXPAND";
	public  static final String     ACTION_CANCEL      = ACTION_PREFIX + "action.CANCEL";
	
	// Constants: Extras
	private static final String     EXTRA_PREFIX           = "com.example.songs.amardig.PlaylistManager.extra.";
	public  static final String     EXTRA_FILENAME         = EXTRA_PREFIX + "FILENAME";
	public  static final String     EXTRA_MAX_AGE_MILLISEC = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public  static final String     EXTRA_FILES_RES_ID     = EXTRA_PREFIX + "FILES_RES_ID";
	public  static final String     EXTRA_TITLES_RES_ID    = EXTRA_PREFIX + "TITLES_RES_ID";
	public  static final String     EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public  static final String     EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public  static final String     EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public  static final String     EXTRA_PLAYLIST_ID      = EXTRA_PREFIX + "PLAYLIST_ID";
	public  static final String     EXTRA_STATUS           = EXTRA_PREFIX + "STATUS";
	
	// Constants: Broadcasts sent
	public  static final String     BROADCAST_PREFIX          = ACTION_PREFIX + "broadcast.";
	public  static final String     BROADCAST_PLAYLIST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public  static final String     BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public  static final String     BROADCAST_PLAYLIST_SAVED      = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public  static final String     BROADCAST_PLAYLIST_EXPANDED   = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public  static final String     BROADCAST_SERVICE_ERROR       = BROADCAST_PREFIX + "ERROR";
	
	// Constants: Shared preference key of the status
	private static final String     STATUS_KEY                    = "STATUS";
	
	//
	// Data
	// Data: Playlist
	private static       Playlist currentPlaylist = null;
	
	// Data: Cancellation
	private volatile boolean cancelled;
	
	// Data: Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	//
	// Inner objects
	// Inner objects: Helpers for I/O
	private volatile Playlist.PlaylistFile     loader;
	/**
	 * Both helpers are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent creates and uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	// Inner objects: Broadcast sender
	private LocalBroadcastManager broadcastManager;
	
	//==================================================================
	// Methods
	// Methods: Constructor, etc.
	public Audioplayer_1588856638_439feb11ab_PlaylistManager()
	{
		super(SERVICE_NAME); // For IntentService debugging: Name the service (for the worker thread)
	}
	
	//==================================================================
	// Methods: Queries
	/**
	 * Return whether playlist being loaded or expanded
	 * @return true if playlist being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper parent)
	{
		PlaylistStatus status = getStatus(parent);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Return whether playlist being expanded
	 * @return true if playlist being expanded
	 */
	static boolean isExpanding(ContextWrapper parent)
	{
		return (getStatus(parent) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Return whether playlist being saved or expanded
	 * @return true if playlist being saved or expanded
	 */
	static boolean isSavingOrExpanding(ContextWrapper parent)
	{
		PlaylistStatus status = getStatus(parent);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	//==================================================================
	// Methods: Queries
	/**
	 * Return playlist status
	 * @return playlist status
	 */
	static PlaylistStatus getStatus(ContextWrapper parent)
	{
		// The status is read from shared preferences, not from the field, so callers without the
		// service instance see the last value setStatus wrote. With nothing stored yet the result
		// is UNKNOWN.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences myStatePreferences = parent.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (myStatePreferences != null)
		{
			if (myStatePreferences.contains(STATUS_KEY))
			{
				// saveStatus stores status.name(), which valueOf maps back to the same constant.
				result = PlaylistStatus.valueOf(myStatePreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	/**
	 * Return prefix of actions and broadcasts
	 * @return action prefix
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	/**
	 * Form intent for loading playlist
	 * @param parent      parent/calling activity
	 * @param filename    filename
	 * @return loadIntent
	 */
	static Intent createLoadIntent(Context parent, String filename)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, parent, Audioplayer_1588856638_439feb11ab_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the staleness check in loadPlaylist, so a saved file of any
		// age is accepted.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISEC, 0L);
		return loadIntent;
	}
	
	/**
	 * Load playlist from file, unless it is older than the given age
	 * @return loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		
		try
		{
			loader = new Playlist.PlaylistFile();
			if (loader != null)
			{
				// The time is taken before load(), and timestamp is subtracted afterwards to
				// give the file's age. For example, a file saved 2 h earlier gives 7,200,000 ms.
				long playlistAgeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if ((!loader.isCancelled()) && (!loader.hasFailed()))
				{
					playlistAgeMillis -= loader.timestamp;
					// A limit of zero or less accepts any age. Otherwise the age must lie in
					// 0..maxAgeMillis, so a save time in the future counts as stale. With the one-day
					// default, 7,200,000 passes and 90,000,000 does not.
					if ((maxAgeMillis <= 0) ||
							((playlistAgeMillis >= 0) && (playlistAgeMillis <= maxAgeMillis)))
					{
						
						result = loader.toPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(result);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// A missing file is recorded as NOT_FOUND without a stack trace. Other I/O failures
			// are recorded as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return result;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist)
	{
		Audioplayer_1588856638_439feb11ab_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	//==================================================================
	// Methods: Saving
	// Save playlist
	private void savePlaylist(Playlist playlist, String saveFilename)
	{
		// A null playlist, or a null or empty filename, falls through to the error path after this
		// block.
		if ((playlist != null) &&
				(saveFilename != null) && (!"".equals(saveFilename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistFile(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, saveFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFilename);
					// Return here so the ERROR_SAVING status and the error broadcast below are
					// sent only on failure.
					return;
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(saveFilename, null);
	}
	
	//==================================================================
	// Methods: Status
	private void setStatus(PlaylistStatus status)
	{
		// The field feeds EXTRA_STATUS in broadcasts and the SAVING check in onDestroy. The stored
		// copy serves the static queries.
		this.status = status;
		
		// Store status in shared preferences
		saveStatus(STATUS_KEY, status);
	}
	
	// Save status in persistent storage (as shared preference)
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences myStatePreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (myStatePreferences != null)
		{
			SharedPreferences.Editor myStatePreferencesEditor = myStatePreferences.edit();
			if (myStatePreferencesEditor != null)
			{
				myStatePreferencesEditor.putString(key, status.name());
				// commit() writes synchronously, so the new status can be read as soon as
				// setStatus returns.
				myStatePreferencesEditor.commit();
			}
		}
	}
	
	//==================================================================
	// Methods: LocalBroadcastManager (send intent messages locally which
	//          Activities can use like service callbacks)
	// Broadcast: Playlist loaded
	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Publish the playlist before broadcasting so receivers can fetch it through
			// getCurrentPlaylist. The intent carries only its ID.
			currentPlaylist = playlist;
			
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status tells receivers why nothing was loaded, for example NOT_FOUND or STALE.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	// Broadcast: Playlist saved
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	// Broadcast: Playlist expanded
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			currentPlaylist = playlist;
			
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	// Broadcast: Error
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SERVICE_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	//==================================================================
	// Methods: IntentService
	///////////////////////////////////////////////////////////////////
	// OVERRIDES
	// Overrides: Service
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			// Cancel is handled here on the main thread because IntentService queues intents, and
			// onHandleIntent would only see this one after the running task ends. The worker later
			// checks the flag and the helpers' states.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (loader != null)
				{
					loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		// Note: Don't stop saving (playlists)
		if (status != PlaylistStatus.SAVING)
		{
			// Only a pending or running load is cancelled, and only while no save is in progress.
			if ((loader != null) &&
					((loader.isPending() || (loader.isRunning()))))
			{
				loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
			}
		}
		
		if ((expander != null) &&
				(expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	///////////////////////////////////////////////////////////////////
	// IntentService methods
	@Override
    protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			// Load playlist
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, files older than one day are
				// refused as stale.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISEC, DateUtils.DAY_IN_MILLIS);
				
				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancellation, whether by the flag or by a helper's state, overrides the
					// load result and is reported as CANCELLED_LOADING.
					if ((!cancelled) &&
							((loader == null) || (!loader.isCancelled())) &&
							((expander == null) || (!expander.isCancelled())))
					{
						if (playlist != null)
						{
							broadcastPlaylistLoaded(playlist, filename);
						}
						else
						{
							// Indicate failure to load
							broadcastPlaylistNotLoaded(filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			// Expand playlist
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist result = null;
				boolean   saveAfterExpanding = true;
				
				// Expansion works on the playlist last published by a load or expand broadcast, or
				// set through setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist != null)
				{
					// Kept for the error broadcasts below.
					String playlistId = playlist.id;
					
					// The sender must supply all four array resource IDs; each is read with
					// getStringArray.
					int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Save only when asked and the filename is not empty. A null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// We have the playlist loaded, now expand it
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null)
								{
									String[] files          = res.getStringArray(filesResId);
									
									String[] titles         = res.getStringArray(titlesResId);
									String[] descriptions   = res.getStringArray(descriptionsResId);
									String[] trackTypes     = res.getStringArray(trackTypesResId);
									
									// Copy the playlist's attributes to the expander
									expander.description = playlist.description;
									expander.author      = playlist.author;
									
									result = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					// A cancelled expander is reported as CANCELLED_EXPANDING even if it produced
					// a result.
					if ((expander == null) || (!expander.isCancelled()))
					{
						if (result != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							
							AudioService.onPlaylistExpanded(result);
							
							// Broadcast before saving so receivers get the expanded playlist
							// first. The save then sends its own PLAYLIST_SAVED or error
							// broadcast.
							broadcastPlaylistExpanded(result);
							
							if (saveAfterExpanding)
							{
								savePlaylist(result, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Save playlist
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again only for valid input; otherwise this status is
				// replaced by ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
							 intent.getStringExtra(EXTRA_FILENAME));
			}
			// Cancel playlist process (handled in onStartCommand)
			if (ACTION_CANCEL.equals(action))
			{
				// Do nothing ...
			}
		}
    }
}
