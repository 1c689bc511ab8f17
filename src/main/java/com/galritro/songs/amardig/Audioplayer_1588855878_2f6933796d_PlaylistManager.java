/*
 * Runs playlist work on an IntentService's worker thread. LOAD reads a playlist file. EXPAND
 * builds a fuller playlist from string-array resources named in the intent. SAVE writes the
 * current playlist to a file, and CANCEL stops work in progress. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so the static isLoading,
 * isExpanding and isSaving checks can read it from any context. The loaded or expanded playlist is
 * kept in a static field and passed to AudioService, and results go out as local broadcasts
 * carrying filename, playlist id or status extras. CANCEL is acted on in onStartCommand, before
 * queued intents run, by setting a flag and cancelling the live loader or expander.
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

public class Audioplayer_1588855878_2f6933796d_PlaylistManager extends IntentService {

    /**
     * Intent actions dispatched by onHandleIntent; CANCEL is also checked in onStartCommand.
     */
    private static final String LOAD = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.action.LOAD";
    private static final String EXPAND = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.action.EXPAND";
    private static final String SAVE = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.action.SAVE";
    private static final String CANCEL = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions sent back to listeners; ERROR and PLAYLIST_NOT_LOADED carry the
     * status name in EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by incoming command intents and outgoing broadcasts; the resource-id
     * extras are read with a default of 0 when absent.
     */
    private static final String EXTRA_FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the private preferences file holding the persisted status under PREF_STATUS;
     * PREFS_PREFIX is only handed out through getPreferencesPrefix.
     */
    private static final String PREFS_SHARED_PREFS = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager";
    private static final String PREFS_PREFIX = "com.galritro.songs.amardig.Audioplayer_1588855878_2f6933796d.PlaylistManager.";
    private static final String PREF_STATUS = "STATUS";

    /**
     * One day. Used only when a LOAD intent
     * carries no max-age extra.
     */
    private static final long DEFAULT_MAX_ALLOWED_AGE = DateUtils.DAY_IN_MILLIS;

    /**
     * Static, so the playlist stored by one intent stays available to later EXPAND and SAVE
     * intents and to getCurrentPlaylist after this service instance is destroyed, as long as the
     * process lives.
     */
    private static Playlist currentPlaylist;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile; once set it stays true for the life of this instance.
     */
    private volatile boolean cancelled;
    /**
     * The task most recently created by loadPlaylist or savePlaylist, kept in a field so
     * onStartCommand and onDestroy can mark it cancelled from another thread.
     */
    private volatile Playlist.PlaylistFile playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Mirrors the last value written to preferences; broadcastError and the not-loaded broadcast
     * read it for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
	
	/**
	 * The string is the worker thread name passed to IntentService.
	 */
	public Audioplayer_1588855878_2f6933796d_PlaylistManager() {
		super("Audioplayer_1588855878_2f6933796d_PlaylistManager");
	}

    /**
     * Builds an explicit LOAD intent. The max age is set to 0, which loadPlaylist treats as no age
     * limit, so the one-day default never applies to intents made here.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(LOAD, null, context, Audioplayer_1588855878_2f6933796d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only if loading neither failed nor was cancelled and the file is young
     * enough. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with
     * status left at LOADING when the loader failed or was cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader != null) {
            PlaylistStatus newStatus = null;
            try {
                // Read before load so the time spent loading does not count toward the playlist's
                // age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.hasFailed() && !playlistLoader.isCancelled()) {
                    //check how old the playlist is
                    long age = now - playlistLoader.timestamp;
                    //if maxAge is specified (greater than 0) then only load if age is in range
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        // Example: maxAgeMillis of 86400000 with a timestamp two hours old gives
                        // an age of 7200000, which is in range, so the playlist loads. A timestamp
                        // in the future gives a negative age and is rejected as STALE unless
                        // maxAgeMillis is 0 or less.
                        playlist = playlistLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent stores it
                        // as currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        //if the playlist is too old then don't load it -
                        //set the status to STALE and return null
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // The catch blocks only pick the status; the single setStatus below writes it.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                newStatus = PlaylistStatus.ERROR_LOADING;
                e.printStackTrace();
            }
            if (newStatus != null)
                setStatus(newStatus);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers can query it without a reference to a running
     * service; gives UNKNOWN if nothing was ever written. valueOf throws IllegalArgumentException
     * if the stored string matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_SHARED_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs
                    .getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getPreferencesPrefix() {
		return PREFS_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast, without touching any file. On success the status becomes SAVED and a saved
     * broadcast names the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistFile(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(PREF_STATUS, newStatus);
    }
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
	    intent.setAction(ACTION_PLAYLIST_SAVED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit writes synchronously before returning, so the stored status is already current when
	 * the broadcast that follows a status change goes out.
	 */
	private void writeStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_SHARED_PREFS, MODE_PRIVATE);
		
		if (prefs != null) {
		  SharedPreferences.Editor editor = prefs.edit();
		  if (editor != null) {
			 editor.putString(key, newStatus.name());
			 editor.commit();
		  }
		}
	}

    /**
     * Sends ACTION_ERROR with the current status name. Filename and playlist id are added only
     * when non-null, so receivers must handle their absence.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistID != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);

        broadcastManager.sendBroadcast(intent);
    }
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
     * These checks read preferences rather than the field, so they reflect the last status written
     * by any instance, including one that has already stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here and in isSaving as well, because an EXPAND intent can go on to save
     * its result.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                    || status == PlaylistStatus.EXPANDING);
    }

	static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
                    || status == PlaylistStatus.EXPANDING);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper and handler below uses this manager, so it must exist before any
        // intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
		// Marks a pending or running load as cancelled when the service is destroyed. This is
		// skipped while the status is SAVING, so a save in progress is not cut off.
		if (status != PlaylistStatus.SAVING 
		&& playlistLoader != null && (playlistLoader.isPending() 
		|| playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistFile.TaskState.CANCELLED;

        // The expander is cancelled through its own method rather than by setting a state field.
        if (playlistExpander != null && (playlistExpander.isRunning()
                || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent == null)
			return;

		final String action = intent.getAction();
        if (LOAD.equals(action)) {
            // LOADING is written before the filename is checked, so a missing filename moves the
            // status from LOADING straight to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_ALLOWED_AGE);

            Playlist playlist = null;
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = loadPlaylist(filename, maxAgeMillis);

                // Cancellation wins over any result. Even a fully loaded playlist is reported as
                // CANCELLED_LOADING if the flag or either task was cancelled meanwhile.
                // AudioService has already received it by then, but currentPlaylist is not
                // updated.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers that call getCurrentPlaylist
                        // see the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    //load failed
                    Intent notLoadedIntent = new Intent();
                    // The status extra tells receivers why loading failed: STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING if the loader failed without throwing.
                    notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            }
        } else if (EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the static playlist left by an earlier LOAD or EXPAND, or set
            // through setCurrentPlaylist.
            Playlist originalPlaylist = currentPlaylist;
            if (originalPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist playlist = null;
            boolean save = false;
            String playlistID = originalPlaylist.id;

            // Each id defaults to 0 when its extra is absent; getStringArray throws
            // Resources.NotFoundException for an id that names no array.
            int fileResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titleResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypeResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving is considered only when the filename is not empty. A null filename still
            // reads the save flag, and savePlaylist then rejects it with ERROR_SAVING.
            if (!"".equals(filename))
                save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // Catches a CANCEL that arrived before this intent began; the expander itself is
            // checked again after expand returns.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            } else if (originalPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // Assigned to the field before expanding so that a CANCEL or onDestroy
                    // arriving during expand can reach it.
                    playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                    if (playlistExpander != null) {
                        String[] fileResources = res.getStringArray(fileResourceID);
                        String[] titleResources = res.getStringArray(titleResourceID);
                        String[] descriptionResources = res.getStringArray(descriptionResourceID);
                        String[] trackTypeResources = res.getStringArray(trackTypeResourceID);

                        // Copied from the original so the expanded playlist keeps its author
                        // and description.
                        playlistExpander.author = originalPlaylist.author;
                        playlistExpander.description = originalPlaylist.description;
                        playlist = playlistExpander.expand(fileResources, titleResources, descriptionResources, trackTypeResources).build();
                    }
                }
            }
            // A cancel during expand discards the result even if build returned a playlist, and
            // currentPlaylist stays unchanged.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the playlist before it becomes currentPlaylist and is
                // broadcast.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                // Saving happens after the expanded broadcast, so the status goes EXPANDED, then
                // SAVING, then SAVED or ERROR_SAVING.
                if (save)
                    savePlaylist(playlist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
            }

        } else if (SAVE.equals(action)) {
            // Written before savePlaylist checks its inputs, so isSaving already reports true;
            // invalid input then moves the status to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before IntentService queues it, so a
        // CANCEL can reach the work that onHandleIntent is doing on the worker thread.
        if (intent != null && CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null)
                playlistLoader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }

        // The CANCEL intent is still passed on to the queue, where onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
