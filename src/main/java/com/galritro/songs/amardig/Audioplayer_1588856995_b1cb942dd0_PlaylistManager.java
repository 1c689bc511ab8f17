/*
 * Loads, expands and saves a playlist on the IntentService worker thread and reports each outcome
 * as a local broadcast. It also keeps a status value both in a field and in private shared
 * preferences. onHandleIntent dispatches on the action: LOAD goes through loadPlaylist, EXPAND
 * builds a new playlist from four string-array resources seeded with the current playlist's
 * metadata, and SAVE writes the current playlist through savePlaylist. A loaded or expanded
 * playlist is kept in the static currentPlaylist, which later EXPAND and SAVE requests read, so a
 * successful LOAD or a setCurrentPlaylist call has to come first. CANCEL is caught in
 * onStartCommand on the main thread, which flags the request and marks the in-flight file or
 * expander cancelled so the worker can stop.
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

public class Audioplayer_1588856995_b1cb942dd0_PlaylistManager extends IntentService {
    private static final String PREFERENCES_FILE = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager";
    private static final String STATUS_SETTING = "STATUS";
    public static final String ACTION_PREFIX = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.";
    public static final String ACTION_LOAD = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.galritro.songs.amardig.Audioplayer_1588856995_b1cb942dd0.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Written by the worker through setStatus and read on the main thread in onDestroy, hence
     * volatile; it always matches the value last persisted under STATUS_SETTING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned before each load or save so that onStartCommand and onDestroy, on the main thread,
     * can reach the running task and mark it cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it outlives a single service instance; EXPAND replaces it with the expanded
     * result, and SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL in onStartCommand; LOAD checks it after loading and EXPAND checks it
     * before starting.
     */
    private volatile boolean cancelRequested;

    public Audioplayer_1588856995_b1cb942dd0_PlaylistManager() {
        super("Audioplayer_1588856995_b1cb942dd0_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when maxAge
     * > 0; an intent without this extra would get the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588856995_b1cb942dd0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed; in the last
     * two cases the status stays LOADING as set by the caller. Example: with maxAge of one day
     * (86,400,000 ms) and a timestamp 90,000,000 ms old, age exceeds maxAge and the result is
     * STALE; a timestamp in the future gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Stored in the field before loading starts so a cancel arriving mid-parse can mark this
        // instance.
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile == null) {
            return null;
        }

        try {
            // Taken before the load, so the parsing time is not added to the playlist's age.
            long now = System.currentTimeMillis();

            playlistFile.load(this, filename);

            if (!playlistFile.isCancelled()) {
                if (!playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    if (maxAge > 0) {
                        if ((age < 0) || (age > maxAge)) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    playlist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // The audio service learns of the new playlist before onHandleIntent
                    // broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // Caught ahead of IOException, of which it is a subclass, so a missing file reports
            // NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Updates the field and the stored setting together, so readStatus called from other
     * components sees every transition.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatus(STATUS_SETTING, value);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings == null) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            return;
        }

        editor.putString(key, value.name());
        // commit writes synchronously, which is acceptable here because callers run on the worker
        // thread.
        editor.commit();
    }

    /**
     * Gives UNKNOWN when the key was never written; a stored name matching no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = wrapper.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(STATUS_SETTING)) {
                result = PlaylistStatus.valueOf(settings.getString(STATUS_SETTING, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller provide the playlist that a later EXPAND or SAVE request will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename, or a null playlist, sets ERROR_SAVING at once. Otherwise the
     * status stays SAVING for the whole write, which is what makes onDestroy leave the file alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        playlistFile = new Playlist.PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    // Broadcasts

    private void broadcastError(String filename, String playlistId) {
        // Carries the status current at the time of the call, so every caller sets the failure
        // status first.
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

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // Overrides

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any onHandleIntent runs, because every broadcast path uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The file's cancellation is skipped while saving, so an interrupted write is not marked
     * cancelled; the expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        // Try to cancel parsing or expanding unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if ((playlistFile.isRunning()) || (playlistFile.isPending())) {
                    playlistFile.state = Playlist.PlaylistFile.TaskState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if ((playlistExpander.isPending()) || (playlistExpander.isRunning())) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a CANCEL takes effect while the
        // worker is still busy with an earlier request.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;

                // Try to cancel parsing or expanding since requested

                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // The super call queues every intent, CANCEL included, for onHandleIntent, which does
        // nothing further with CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day when the extra is absent; createLoadIntent passes 0 to disable
            // the check.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if ((filename == null) || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);

            // Any of the three cancel signals overrides the status loadPlaylist set, reporting
            // CANCELLED_LOADING.
            if ((cancelRequested) || ((playlistFile != null) && (playlistFile.isCancelled())) ||
                ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // The status extra tells receivers why loading failed: STALE, NOT_FOUND,
            // ERROR_LOADING, or LOADING when the file failed without throwing.
            if (playlist == null) {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            } else if (playlist != null) {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Assigned before sending, so a receiver calling getCurrentPlaylist sees the new
                // playlist.
                currentPlaylist = playlist;
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Local copy, since the shared playlist can be replaced meanwhile
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Kept for the error broadcasts after expansion, which report the source playlist's
            // id.
            final String sourcePlaylistId = playlist.id;

            // An absent extra leaves 0, which names no resource, so getStringArray would throw
            // Resources.NotFoundException.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns the save off, but a null filename does not; savePlaylist
            // then rejects it with ERROR_SAVING.
            final boolean saveAfterExpanding = (!("".equals(filename)) &&
                                                (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));

            Playlist expandedPlaylist = null;

            if (cancelRequested) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expanded playlist takes the source's id, title, description and author,
                    // with tracks built from the four parallel arrays.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        playlistExpander.description = playlist.description;
                        playlistExpander.author = playlist.author;

                        expandedPlaylist = playlistExpander.expand(files, titles, descriptions,
                                                                   trackTypes).build();
                    }
                }
            }

            // Checked after expand returns, since a cancel from the main thread may have arrived
            // during expansion.
            if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylistId);
                return;
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // Same order as loading: the audio service is told first, then currentPlaylist is
                // replaced before the broadcast goes out.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                if (expandedPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }

                // Saving runs on the same worker thread within this request, taking the status
                // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, sourcePlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the shared currentPlaylist; if none has been loaded or set, savePlaylist
            // reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand
        }
    }
}
