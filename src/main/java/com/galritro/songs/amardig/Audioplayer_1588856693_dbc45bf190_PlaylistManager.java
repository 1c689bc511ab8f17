/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, with
 * the intent's action string choosing the branch in onHandleIntent. Load reads a playlist file and
 * drops it as stale when it is older than a maximum age. Expand builds a new playlist from four
 * string-array resources and the metadata of the playlist already held. Save writes the held
 * playlist to a file. The held playlist is a static field shared across service instances, so
 * expand and save depend on an earlier successful load or expand. Every outcome is kept in a
 * volatile field and in private shared preferences, read through the static status queries, and is
 * also reported by local broadcast.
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

public class Audioplayer_1588856693_dbc45bf190_PlaylistManager extends IntentService
{
	/**
	 * Set in onCreate, which runs before onHandleIntent, so every broadcast below can use it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * The current file task, replaced by each load or save. It is volatile because onStartCommand
	 * and onDestroy write its state on the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistFile loader;
	/**
	 * Expander of the latest expand request, read on the main thread so a cancel can reach it.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent and not cleared anywhere in this class. After a cancel, each later
	 * load on this instance reports CANCELLED_LOADING and each later expand reports
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus. sendError and the not-loaded broadcast copy its name into
	 * the status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives the service instance. Expand and save read it instead of taking a
	 * playlist in the intent.
	 */
	private static Playlist loadedPlaylist;
	// The same names as the literals below, for the screen that sends these intents and receives
	// these broadcasts.
	static final String ACTION_LOAD = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.CANCEL";
	static final String EXTRA_FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";
	static final String BROADCAST_PLAYLIST_LOADED = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.ERROR";

	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public Audioplayer_1588856693_dbc45bf190_PlaylistManager()
	{
		super("Audioplayer_1588856693_dbc45bf190_PlaylistManager");
	}

	/**
	 * Sets the max age to 0, which turns off the staleness check because loadPlaylist applies it
	 * only when maxAge > 0. An intent sent without the extra gets one day, from the default in
	 * onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename)
	{
		Intent result = new Intent("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.LOAD", null, context, Audioplayer_1588856693_dbc45bf190_PlaylistManager.class);
		result.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
		result.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return result;
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING before any file is touched.
	 * Success sets SAVED and broadcasts the filename. An IOException sets ERROR_SAVING and
	 * broadcasts an error carrying that status.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename)
	{
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(playlistFilename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			// Replacing loader here means a cancel that arrives during the save marks the save
			// task. onDestroy leaves it alone while status is SAVING.
			this.loader = new Playlist.PlaylistFile(playlist);
			if (this.loader == null)
				return;
			
			try
			{
				loader.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSaved(playlistFilename);
			}
			catch (IOException e)
			{
				setStatus(PlaylistStatus.ERROR_SAVING);
				e.printStackTrace();
				sendError(playlistFilename, null);
			}
		}
	}
	
	/**
	 * Returns a playlist only when the load finished without being cancelled or failing and the
	 * file is fresh enough; otherwise it returns null. The status then reads STALE, NOT_FOUND or
	 * ERROR_LOADING, or stays at LOADING if the loader was cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge)
	{
		Playlist result = null;
		this.loader = new Playlist.PlaylistFile();
		if (this.loader == null)
		    return null;

		try
		{
			// The clock is read before loading, so the time the load itself takes is not added to
			// the file's age.
			long currentTime = System.currentTimeMillis();
			loader.load(this, playlistFilename);
			
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Example: with maxAge of one day (86,400,000 ms), a file stamped 90,000,000 ms
				// before currentTime is stale. A negative age, from a timestamp in the future, is
				// stale too. With maxAge 0 or less, any age is accepted.
				long fileAge = currentTime - loader.timestamp;
		    	if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
		    		setStatus(PlaylistStatus.STALE);
		    	    result = null;
		    	}
		    	else 
		    	{
			        result = loader.toPlaylist(this);
			        setStatus(PlaylistStatus.FRESH);
					// The audio service gets the playlist before onHandleIntent broadcasts
					// PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(result);
		    	}
			}
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			setStatus(PlaylistStatus.ERROR_LOADING);
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Keeps the in-memory status and the stored copy in step. getStatus reads only the stored
	 * copy, so other components see each change.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		this.status = newStatus;
		putStatus("STATUS", newStatus);
	}

	private void putStatus(String statusKey, PlaylistStatus newStatus)
	{
		SharedPreferences preferences = getSharedPreferences("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(statusKey, newStatus.name());
				// commit writes synchronously, so the stored status is already in place when the
				// broadcast that follows it goes out.
				editor.commit();
			}
		}
	}
	
	private void sendPlaylistSaved(String playlistFilename)
	{
		Intent intent = new Intent();
		intent.setAction("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Always carries the current status name. The filename and id extras are added only when
	 * non-null, so receivers must handle their absence.
	 */
	private void sendError(String playlistFilename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null)
			intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
		if (playlistId != null)
			intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent. This
	 * lets a cancel reach work already running on the worker thread. Every intent, cancel
	 * included, is still passed to super and queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME");
				// Without this extra the max age is one day.
				long maxAge = intent.getLongExtra("com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (playlistFilename != null && !"".equals(playlistFilename))
				{
					Playlist playlist = loadPlaylist(playlistFilename, maxAge);
					// A cancel seen on the flag, the loader or the expander drops the result, and
					// CANCELLED_LOADING is reported in its place.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent resultIntent = new Intent();
								resultIntent.setAction("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_LOADED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast, so a receiver
								// calling getLoadedPlaylist on PLAYLIST_LOADED gets it.
								setLoadedPlaylist(playlist);
								resultIntent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
								resultIntent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(resultIntent);
							}
						}
						else
						{
							// Reached when loadPlaylist returned null. The status extra tells
							// STALE, NOT_FOUND and ERROR_LOADING apart, or reads LOADING when the
							// loader stopped without an exception.
							Intent resultIntent = new Intent();
							resultIntent.setAction("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							resultIntent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.STATUS", status.name());
							resultIntent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
							broadcastManager.sendBroadcast(resultIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(playlistFilename, null);
					}
				}
				else
				{
					// A null or empty filename never reaches the file loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(playlistFilename, null);
				}
			}
			else if ("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Copied to a local so the whole expand works on one playlist even if the shared
				// field changes meanwhile.
				Playlist expandingPlaylist = loadedPlaylist;
				Playlist expandedPlaylist = null;
				String expandingPlaylistId = null;
				
		    	if (expandingPlaylist == null)
		    	{
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		sendError(null, null);
		    		return;
		    	}
		    	expandingPlaylistId = expandingPlaylist.id;
				// Each of the four ids must name a string-array resource, since getStringArray
				// throws for an id it cannot find.
				int filesResourceId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResourceId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResourceId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResourceId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String expandedPlaylistFilename = intent.getStringExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME");
				// An empty filename turns saving off. A null filename still lets the extra decide,
				// and savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(expandedPlaylistFilename) ? intent.getBooleanExtra("com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

				if (cancelled)
				{
					expandedPlaylist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, expandingPlaylist.id);
					return;
				}
				else if (expandingPlaylist != null)
				{
					Resources resources = getResources();
					if (resources != null)
					{
						// The expander starts from the held playlist's id and title, and its
						// author is copied over, so the expanded playlist keeps that identity. The
						// four arrays go in the same order as their extras.
						this.expander = new Playlist.PlaylistExpander(expandingPlaylist.id, expandingPlaylist.title);
						if (expander != null)
						{
							String[] files = resources.getStringArray(filesResourceId);
							String[] titles = resources.getStringArray(titlesResourceId);
							String[] descriptions = resources.getStringArray(descriptionsResourceId);
							String[] trackTypes = resources.getStringArray(trackTypesResourceId);
							expander.author = expandingPlaylist.author;
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// A cancel during expansion wins over any result, so nothing is broadcast as
				// expanded and the shared playlist stays as it was.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, expandingPlaylistId);
					return;
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if (expandedPlaylist != null)
					{
						Intent resultIntent = new Intent();
						resultIntent.setAction("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the shared one, so a later SAVE intent
						// writes the expanded version.
						setLoadedPlaylist(expandedPlaylist);
						resultIntent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
						broadcastManager.sendBroadcast(resultIntent);
					}
					
					// The save runs after PLAYLIST_EXPANDED is sent, so the status goes EXPANDED,
					// then SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, expandedPlaylistFilename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, expandingPlaylistId);	
				}
			}
			else if ("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever is in the shared slot when this request is dequeued, which may be
				// null and then ends in ERROR_SAVING.
				Playlist playlistToSave = loadedPlaylist;
				String playlistFilename = intent.getStringExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, playlistFilename);
			}
			else if ("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is left to finish. Only load tasks and expansions still pending or
	 * running are cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		    loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	/**
	 * Returns UNKNOWN until a status has been stored by any instance.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager", MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// LOADING or EXPANDING both count as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// SAVING or EXPANDING both count as saving here.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) 
	{
		loadedPlaylist = playlist;
	}
	
	/**
	 * Shared prefix of all the action and broadcast strings in this class, so a caller can build
	 * or match them by suffix; the extra keys do not use it.
	 */
	public static String getActionPrefix() {
		return "com.galritro.songs.amardig.Audioplayer_1588856693_dbc45bf190.PlaylistManager.";
	}
}
