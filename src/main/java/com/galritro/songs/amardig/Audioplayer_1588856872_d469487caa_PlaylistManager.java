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
 * @description Runs Playlist tasks (loading, expanding, saving) on a background thread
 */
public class Audioplayer_1588856872_d469487caa_PlaylistManager extends IntentService {
	// --- Members

	/** Static (Global) variable holding the current playlist, shared with activities */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by ACTION_CANCEL on the main thread. The worker checks it after a load and before an
	 * expand starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;	// Utility class for local broadcasts to activities
	/**
	 * In-memory copy of the status also written to shared preferences. Error and not-loaded
	 * broadcasts send its name as an extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// --- Intent Builder
	
    /**
     * Builds Intent containing Filename of Playlist to load
     * @param Context context
     * @param String filename
     * @return Intent
     */
    static Intent createLoadIntent(Context context, String filename)
    {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588856872_d469487caa_PlaylistManager.class);
		intent.putExtra(Extras.FILENAME, filename);
		// Zero turns off the age check in loadPlaylist, so a saved file is accepted however old it
		// is. Intents without this extra get one day instead.
		intent.putExtra(Extras.MAX_AGE_MILLISECS, 0L);
		return intent;
    }
    
	// --- Logic

	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null)
		{
			try {
				// Time is taken before the file is read, so the age is measured from when the
				// request started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long age = now - loader.timestamp;
					// A negative age means the saved timestamp is in the future; it counts as
					// stale too. Example: with a limit of 86,400,000 ms (one day), a file saved 25
					// hours ago has an age of 90,000,000 ms. That gives STALE and a null playlist,
					// and the caller then sends NOT_LOADED.
					if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Cache the newly loaded playlist in the audio service
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; the reverse order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null whenever the file is stale, not found, cancelled, failed or unreadable.
		return playlist;
	}

	/**
	 * Only a successful save returns early with SAVED and a saved broadcast. A null playlist, a
	 * null or empty filename, or an IOException all end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null & filename != null & !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistFile(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);		

		intent.putExtra(Extras.FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Gets current Playlist
	 * @return Playlist
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Sets the current playlist
	 * @param playlist Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	// --- Shared preferences to share status with activities
	
	private static final String SHARED_PREFS_NAME = "com.galritro.songs.amardig.Audioplayer_1588856872_d469487caa.PlaylistManager";
	private static final String STATUS = "STATUS";
		   	   			
	/**
	 * The status is persisted so activities can read it through readStatus without binding to the
	 * service.
	 */
	private void setStatus(PlaylistStatus value) { status = value;	saveStatus(STATUS, status); }
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, value.name());
				// commit writes synchronously, so a reader sees the new status once setStatus
				// returns. Here it runs on the worker thread.
				prefsEditor.commit();  // commit changes
			}
		}		
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		// A missing key gives UNKNOWN. A stored name that matches no enum constant makes valueOf
		// throw IllegalArgumentException.
		if (preferences != null && preferences.contains(STATUS)) { value = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name())); }
		return value;				
	}
	
	/**
	 * These read the persisted status, which remains after the service stops. They report the last
	 * state written, not whether work is actually running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) { return readStatus(contextWrapper) == PlaylistStatus.EXPANDING; }
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) { PlaylistStatus value = readStatus(contextWrapper); return (value == PlaylistStatus.LOADING || value == PlaylistStatus.EXPANDING); }
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) { PlaylistStatus value = readStatus(contextWrapper); return (value == PlaylistStatus.SAVING || value == PlaylistStatus.EXPANDING); }

    /**
     * Error Broadcast 
     */
    private void broadcastError(String filename, String playlistId)
    {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);		

		// Receivers use the status to tell which step failed.
		intent.putExtra(Extras.STATUS, status.name());

		if (filename != null)
			intent.putExtra(Extras.FILENAME, filename);		
		if (playlistId != null)
			intent.putExtra(Extras.PLAYLIST_ID, playlistId);		
		
		broadcastManager.sendBroadcast(intent);
    }
	
	// --- Prefix
	
	/**
	 * Returns prefix for actions/broadcasts
	 */
	public static String getPrefix() { return "com.galritro.songs.amardig.Audioplayer_1588856872_d469487caa.PlaylistManager."; }

	// --- Actions
	
	/** Action to load a playlist from file */
	private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	
	/** Action to expand the current loaded (but not expanded) playlist */
	private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

	/** Action to save the current playlist to file */
	private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	
	/** Action to cancel the current in-progress audioPlaylist task */
	public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

	// --- Extras
	
	public static class Extras
	{
		/** Max Age (in milliseconds) of Cached Playlist */
		public static final String MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

		/** Filename of Playlist to load */
		public static final String FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
		
		/** Resource Id of Audio items to expand playlist with */
		public static final String FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";

		/** Resource Id of Titles of items to expand playlist with */
		public static final String TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
		
		/** Resource Id of Descriptions of items to expand playlist with */
		public static final String DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

		/** Resource Id of Track Types of items to expand playlist with */
		public static final String TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		
		/** Whether to save a newly expanded playlist to disk */
		public static final String SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

		/** Status Code of current Playlist state */
		public static final String STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";
		
		/** Id of playlist being processed */
		public static final String PLAYLIST_ID = "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
	}

	/** The extra keys the LOAD and EXPAND intents carry, also as fields of this class */
	static final String EXTRA_MAX_AGE_MILLISECS = Extras.MAX_AGE_MILLISECS;
	static final String EXTRA_FILENAME = Extras.FILENAME;
	static final String EXTRA_FILES_RES_ID = Extras.FILES_RES_ID;
	static final String EXTRA_TITLES_RES_ID = Extras.TITLES_RES_ID;
	static final String EXTRA_DESCRIPTIONS_RES_ID = Extras.DESCRIPTIONS_RES_ID;
	static final String EXTRA_TRACK_TYPES_RES_ID = Extras.TRACK_TYPES_RES_ID;
	static final String EXTRA_SAVE_AFTER_EXPANDING = Extras.SAVE_AFTER_EXPANDING;

	// --- Broadcasts

	/** Broadcast sent when Playlist Loaded event raised */
	public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";

	/** Broadcast sent when Playlist Loaded event raised but couldn't be loaded */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	/** Broadcast sent when Playlist Expand event raised */
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	/** Broadcast sent when Playlist save event raised */
	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	
	/** Broadcast sent when error which caused a state change in the current status has occurred */
	public static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

	// --- Constructors

	/**
	 * Default constructor
	 */
	public Audioplayer_1588856872_d469487caa_PlaylistManager() { super("Audioplayer_1588856872_d469487caa_PlaylistManager"); }

	// --- Lifecycle

	@Override
	public void onCreate() { super.onCreate();	broadcastManager = LocalBroadcastManager.getInstance(this); }

	/**
	 * Runs on the main thread before the intent is queued. Handling cancel here lets it reach a
	 * task the worker is still busy with.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Checks what kind of intent it is, since any Activity could call startService(intent)
        final String action = intent != null ? intent.getAction() : null;
        if (action != null)
        {
        	if (ACTION_CANCEL.equals(action))
		    {
		    	// Flag the current task as cancelled
		    	cancelled = true;
		    	
        		if (loader != null)
        			loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
        		
		    	if (expander != null)
		    		expander.cancel();
		    	
		    	// Stopping leads to onDestroy, which cancels any loader or expander still pending
		    	// or running.
		    	stopSelf();		    	
		    }
        }
		
		// The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		// Stop any running tasks
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

    // --- Behaviour

    @Override
    protected void onHandleIntent(Intent intent)
    {
    	// Sanity Check
        if (intent != null)
        {
            final String action = intent.getAction();
            // IntentService handles intents one at a time, in arrival order, on a single worker
            // thread.
            if (ACTION_LOAD.equals(action))
            {
            	// Set before the filename check so isLoadingOrExpanding reports true for the whole
            	// load.
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(Extras.FILENAME);
            	final long maxAgeMilliseconds = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            	if (filename != null && !"".equals(filename))
            	{
	            	Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
	            	// Cancellation is checked after loading, so a playlist loaded in the meantime
	            	// is dropped.
	            	if (cancelled || (loader != null && loader.isCancelled()) ||
	            				    (expander != null && expander.isCancelled()))
	                {
	            		// The task has been cancelled
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    			broadcastError(filename, null);
		            }
	            	else
	            	{
	            		// Broadcast the loaded event
		            	if (playlist != null)
		            	{
		            		if (playlist != null)
		            		{
		            			// Create an Intent to broadcast to the Activity
		            			Intent broadcastIntent = new Intent();
		            			
		            			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	        	      			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        	      			
	        	      			// Cache the playlist to pass between activities
	        	      			setCurrentPlaylist(playlist);
	        	      			
	        	      			broadcastIntent.putExtra(Extras.FILENAME, filename);
	        	      			broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
	        	      			
	        	      			// Sent after setCurrentPlaylist, so receivers calling
	        	      			// getCurrentPlaylist get this playlist.
	        	      			broadcastManager.sendBroadcast(broadcastIntent);
		            		}
		            	}
		            	else
		            	{
            				// Error loading
		            		Intent broadcastIntent = new Intent();

		            		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		            		
		            		// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING. It
		            		// stays LOADING when the loader reports failure or cancellation
		            		// without throwing.
		            		broadcastIntent.putExtra(Extras.STATUS, status.name());
		            		broadcastIntent.putExtra(Extras.FILENAME, filename);
	
		            		broadcastManager.sendBroadcast(broadcastIntent);
		            	}
	            	}
            	}
            	else
            	{
	            	// A null or empty filename is reported as a loading error.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
            	}
            }
            else if (ACTION_EXPAND.equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);
	        	// Expanding works on the shared static playlist, so it needs an earlier load in
	        	// this process.
	        	final Playlist playlist = getCurrentPlaylist();
	        	String playlistId = null;
	        	Playlist expandedPlaylist = null;
	        	if (playlist != null)
	        	{
	            	playlistId = playlist.id;

		            // Callers must supply all four ids. The default 0 is not a valid resource, and
		            // getStringArray throws Resources.NotFoundException for it.
		            final int filesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
		            final int titlesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
		            final int descriptionsResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
		            final int trackTypesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
		            final String filename = intent.getStringExtra(Extras.FILENAME);
		            // An empty filename turns saving off. A null one does not, and savePlaylist
		            // then reports ERROR_SAVING.
		            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false);
		            
	            	// If action was cancelled before it started, don't do it
	            	if (cancelled)
	            	{
	            		// The task has been cancelled
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		// The flag was raised before this expansion started, so no expander is
	            		// created.
	            		broadcastError(null, playlist.id);
	            		return;
	            	}
	            	else if (playlist != null)
	            	{
            			final Resources resources = getResources();
            			if (resources != null)
            			{
		            		// Create the expander for the current playlist
		            		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		            		if (expander != null)
		            		{
				            	/* Read the item arrays from resources */
		            			final String[] files = resources.getStringArray(filesResId);			            			
		            			final String[] titles = resources.getStringArray(titlesResId);
				            	final String[] descriptions = resources.getStringArray(descriptionsResId);
				            	final String[] trackTypes = resources.getStringArray(trackTypesResId);
			            	
		            			// Copy properties from the current Playlist
		    					expander.author = playlist.author;
		    					expander.description = playlist.description;

		            			// A null result leads to ERROR_EXPANDING below.
		            			expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
		            		}
            			}
	            	}
	            		
    		    	if (expander != null && expander.isCancelled())
    		    	{
	    				// The task has been cancelled
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
    		    	}
    		    	else if (expandedPlaylist != null)
    		    	{
    		    		// Cache the playlist in the audio service
    		    		setStatus(PlaylistStatus.EXPANDED);
    					AudioService.onPlaylistExpanded(expandedPlaylist);

    		    		if (expandedPlaylist != null)
    		    		{
	    		      		// Create an Intent to broadcast to the Activity
	    		      		Intent broadcastIntent = new Intent();
	    		      			
	    		      		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    	      			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	      			
	    	      			// Cache the expanded playlist
	      					setCurrentPlaylist(expandedPlaylist);
	    	      			
	    	      			broadcastIntent.putExtra(Extras.PLAYLIST_ID, expandedPlaylist.id);
	    	      			
	    	      			// The broadcast comes before the optional save, so receivers learn of
	    	      			// the expansion even if saving then fails.
	    	      			broadcastManager.sendBroadcast(broadcastIntent);
    		    		}
    	
    		    		// Then save it
    		    		if (saveAfterExpanding)
    		    			savePlaylist(expandedPlaylist, filename);
    		    	}
    		    	else
    		    	{
    		    		// Error expanding
    		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
    		    		broadcastError(null, playlistId);
    		    	}
        		}
	        	else
	        	{
		    		// No current playlist, so there is nothing to expand and no id to report.
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
	        	}
            }
            else if (ACTION_SAVE.equals(action))
            {
            	setStatus(PlaylistStatus.SAVING);
            	// Saves whatever the static playlist holds; if it is null, the result is
            	// ERROR_SAVING.
            	savePlaylist(currentPlaylist, intent.getStringExtra(Extras.FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
            	// Handled in onStartCommand
            }
        }
    }
}
