/*
 * Runs playlist work on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist from string-array resources, and saving a playlist to a file. Each step sets a
 * PlaylistStatus, which is kept in a volatile field and committed to shared preferences, so the
 * static helpers can read progress through any ContextWrapper. Results go out as local broadcasts
 * carrying a filename, a playlist id or a status name. Loaded or expanded playlists are passed to
 * AudioService and kept in the static currentPlaylist. A CANCEL intent is acted on in
 * onStartCommand, on the calling thread, and onHandleIntent checks the flags it sets after each
 * long step.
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

public class Audioplayer_1588856807_a192621fe1_PlaylistManager extends IntentService {
	/**
	 * Set in onCreate, so every broadcast method depends on onCreate having run first.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Nothing shown clears this flag, so once a CANCEL arrives, every later LOAD or EXPAND handled
	 * by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it and
	 * mark it cancelled from another thread.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only setStatus writes this, and it mirrors each value to preferences; broadcastError and the
	 * not-loaded broadcast read it for their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives a single service instance; EXPAND uses it as its source, and a
	 * successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	// The same names as those used below, for the screen that sends these intents and receives
	// these broadcasts.
	static final String ACTION_LOAD = getPrefsPrefix() + "action.LOAD";
	static final String ACTION_EXPAND = getPrefsPrefix() + "action.EXPAND";
	static final String ACTION_CANCEL = getPrefsPrefix() + "action.CANCEL";
	/**
	 * Extra keys are fixed literals rather than built from getPrefsPrefix, and they match the
	 * literals used inside the methods.
	 */
	static final String EXTRA_FILENAME = "com.example.songs.amardig.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.example.songs.amardig.PlaylistManager.extra.STATUS";
	static final String BROADCAST_PLAYLIST_LOADED = getPrefsPrefix() + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefsPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = getPrefsPrefix() + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = getPrefsPrefix() + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = getPrefsPrefix() + "broadcast.ERROR";
	
	public Audioplayer_1588856807_a192621fe1_PlaylistManager() {
		super("Audioplayer_1588856807_a192621fe1_PlaylistManager");
	}
	
	/**
	 * Returns a playlist only when the file loaded without cancel or failure and is young enough;
	 * otherwise it returns null. In that case the status is STALE, NOT_FOUND or ERROR_LOADING, or
	 * it stays LOADING when the loader was cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		long now, age;
		
		Playlist.PlaylistFile loader = new Playlist.PlaylistFile();
		// The loader is published to the field before load so that a CANCEL or onDestroy can mark
		// it cancelled while it is still reading.
		this.loader = loader;
		
		if(loader != null) {
			try {
				// Taken before load, so the time spent reading is not counted in the age.
				now = System.currentTimeMillis();
				loader.load(this, filename);		
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge, so the result is STALE and null. A timestamp in the
					// future gives a negative age, which is also stale.
					age = now - loader.timestamp;
					// if maxAge == 0 playlist will always be loaded
					if(maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// send playlist to AudioService
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();			
				setStatus(PlaylistStatus.ERROR_LOADING);
				
			}			
		}
		return playlist;
	}
	/**
	 * Reads the value storeStatus last committed under "STATUS" and falls back to UNKNOWN when the
	 * key is absent. valueOf throws IllegalArgumentException for a stored name that is not a
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences;
		String statusName;

		preferences = contextWrapper.getSharedPreferences("com.example.songs.amardig.Audioplayer_1588856807_a192621fe1.PlaylistManager", MODE_PRIVATE);
		
		if(preferences != null && preferences.contains("STATUS")) {
			statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	/**
	 * Shared by the action and broadcast names; the preferences file is this same string without
	 * the trailing dot.
	 */
	public static String getPrefsPrefix() {
		return "com.example.songs.amardig.Audioplayer_1588856807_a192621fe1.PlaylistManager.";
	}
 /**
	 * Saves playlist as a file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty name writes nothing and sends an error broadcast whose filename extra is
		// left out when the name is null.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Stored in the loader field so onDestroy sees the save task; onDestroy leaves it running
		// while the status is SAVING.
		loader = new Playlist.PlaylistFile(playlist);
		if(loader == null) return;
		try {
			loader.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * Lets other code supply the playlist that EXPAND reads as its source.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * Both copies are needed: the field feeds the broadcasts and the preferences feed readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	/**
	 * The STATUS extra comes from the field, so callers set the status before calling this;
	 * filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(getPrefsPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
		if(id != null) intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", id);
		
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * Broadcasts a playlist saved confirmation
	 */
	private void broadcastPlaylistSaved(String playlistFilename) {
		Intent intent = new Intent();
		intent.setAction(getPrefsPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent;
		
		loadIntent = new Intent(getPrefsPrefix() + "action.LOAD", null, context, Audioplayer_1588856807_a192621fe1_PlaylistManager.class);
		loadIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
		// Without this extra, onHandleIntent falls back to one day, so files older than that would
		// come back as STALE.
		loadIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // zero means always load latest file
		
		return loadIntent;
	}	/**
	 * Checks if playlist is expanding
	 */
	static boolean isExpanding(ContextWrapper contextWrapper ) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}	/**
	 * Checks if playlist is being expanded or loaded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// Reads the committed value, so the answer reflects the last setStatus of any instance,
		// not whether a service is running now.
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * Checks if playlist is being expanded or saved
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		
		preferences = getSharedPreferences("com.example.songs.amardig.Audioplayer_1588856807_a192621fe1.PlaylistManager", MODE_PRIVATE);
		if(preferences != null) {
			editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus right after setStatus sees the new
				// value.
				editor.commit();
			}
		}
	}	@Override
	public void onCreate() {
		super.onCreate();
		// LocalBroadcastManager keeps these broadcasts inside this process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// cancel any pending expansion or loading tasks
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// cancel loading if the playlist isn't being saved
			loader.state  = Playlist.PlaylistFile.TaskState.CANCELLED;
		}
		
		// Cancels an expander still pending or running; the loader above is cancelled by setting
		// its state directly.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			// cancel expanding
			expander.cancel();
		}
		
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// The platform may pass null when restarting the service; there is nothing to do then.
		if(intent == null) return;
		
		String action = intent.getAction();
		
		if((getPrefsPrefix() + "action.LOAD").equals(action)) {
			// Set before the filename check so readers see LOADING while the request is being
			// handled.
			setStatus(PlaylistStatus.LOADING);
			
			Playlist playlist = null;
			String filename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
			long maxAge = intent.getLongExtra("com.example.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
			
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAge);
			
			// Catches a CANCEL that arrived during loadPlaylist, checked through the flag, the
			// loader state, or an expander left cancelled in the field.
			if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {				
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if(playlist != null) {
				if(playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(getPrefsPrefix() + "broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced only on success; a failed or stale load keeps the previous
					// playlist.
					currentPlaylist = playlist;
					loadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
					loadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
			} else {
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(getPrefsPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
				// the loader failed without an exception.
				notLoadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.STATUS", status.name());
				notLoadedIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME", filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
			}
		} else if((getPrefsPrefix() + "action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null,
				oldPlaylist = currentPlaylist;
			String playlistId;
			Resources resources;
			String[] files,
					titles,
					descriptions,
					trackTypes;
			boolean savePlaylistAfterExpanding;
			int fileResId,
				titlesResId,
				descriptionsResId,
				trackTypesResId;
			String filename;

			if(oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			playlistId = oldPlaylist.id;
			
			// The four resource ids default to 0 when absent, so callers are expected to pass all
			// four arrays.
			fileResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
			titlesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
			descriptionsResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			trackTypesResId = intent.getIntExtra("com.example.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			filename = intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME");
			// A null filename with the flag set passes this test, since "".equals(null) is false;
			// savePlaylist then reports ERROR_SAVING.
			savePlaylistAfterExpanding = 
				!"".equals(filename) && 
					intent.getBooleanExtra("com.example.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			if(!cancelled) {				
				if(oldPlaylist != null && (resources = getResources()) != null) {
					expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
					if(expander != null) {
						files = resources.getStringArray(fileResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descriptionsResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						expander.description = oldPlaylist.description;
						// The expander takes the old id, title and description, so the expanded
						// playlist keeps the same identity as its source.
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				playlistId = oldPlaylist != null ? oldPlaylist.id : null;
				broadcastError(null, playlistId);
				return;
			}
			
			// A CANCEL received while expand ran leaves the expander cancelled, and the result is
			// then discarded.
			if(expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				playlistId = oldPlaylist != null ? oldPlaylist.id : null;
				broadcastError(null, playlistId);
				return;
			}
			
			if(playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the playlist before the broadcast and before any save.
				AudioService.onPlaylistExpanded(playlist);

				if(playlist != null) {
					Intent expandIntent = new Intent();
					expandIntent.setAction(getPrefsPrefix() + "broadcast.PLAYLIST_EXPANDED");
					expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					expandIntent.putExtra("com.example.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(expandIntent);
				}
				if(savePlaylistAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				playlistId = oldPlaylist != null ? oldPlaylist.id : null;
				broadcastError(null, playlistId);
			}
		
			
		} else if((getPrefsPrefix() + "action.SAVE").equals(action)) {
			// savePlaylist sets SAVING again, or ERROR_SAVING for bad input, so this value can be
			// replaced at once.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra("com.example.songs.amardig.PlaylistManager.extra.FILENAME"));
		} else if((getPrefsPrefix() + "action.CANCEL").equals(action)) {
		}
	}	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		
		if(intent != null) {
			action = intent.getAction();
			// Handled here rather than in onHandleIntent so it takes effect while the worker
			// thread is busy; the intent still goes to super and later reaches onHandleIntent,
			// where it does nothing.
			if((getPrefsPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				if(loader != null) {
					// cancel loading
					loader.state  = Playlist.PlaylistFile.TaskState.CANCELLED;
				}

				if(expander != null)
					expander.cancel();
				
				// stopSelf leads to onDestroy, which repeats the cancellation checks on the loader
				// and expander.
				stopSelf(); // so it calls onDestroy
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
