/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action. Each step records a PlaylistStatus both in the status
 * field and in private shared preferences, so other components can poll it through readStatus and
 * the is* helpers, and each outcome goes out as a local broadcast. A successful load or expand
 * becomes the static current playlist, which a later expand builds on and a save writes out, so
 * expand and save only succeed once some playlist has been set. A cancel intent is handled on the
 * main thread by flagging the running loader or expander.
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
 * IntentService allows loading from/saving to a playlist in the background.
 * 
 * It also handles expanding the playlist from the app resources. The playlist
 * is also stored in a static field for easy retrieval.
 */
public class Audioplayer_1588855270_c82f59df45_PlaylistManager extends IntentService {

    // local broadcast manager
    private LocalBroadcastManager broadcastManager;

    // playlist loader class
    private volatile Playlist.PlaylistFile loader;

    // playlist expander class
    private volatile Playlist.PlaylistExpander expander;

    // prefix for named actions and broadcasts
    private static final String PREFIX = "com.example.songs.amardig.Audioplayer_1588855270_c82f59df45.PlaylistManager.";
    /**
     * Action names are PREFIX plus a suffix; load, expand and save are dispatched in
     * onHandleIntent, while ACTION_CANCEL is intercepted in onStartCommand.
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Extra keys; FILENAME, STATUS and PLAYLIST_ID are also put on outgoing broadcasts for
     * receivers to read.
     */
    static final String FILENAME = "com.example.songs.amardig.PlaylistManager" + ".extra.FILENAME";
    private static final String PLAYLIST_ID = "com.example.songs.amardig.PlaylistManager"
            + ".extra.PLAYLIST_ID";
    private static final String FILES_RES_ID = "com.example.songs.amardig.PlaylistManager"
            + ".extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.example.songs.amardig.PlaylistManager"
            + ".extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.example.songs.amardig.PlaylistManager"
            + ".extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.example.songs.amardig.PlaylistManager"
            + ".extra.TRACK_TYPES_RES_ID";
    /**
     * Read with getLongExtra; a missing extra defaults to one day, and zero or a negative value
     * turns the age check off.
     */
    private static final String MAX_AGE_IN_MILLISECS = "com.example.songs.amardig.PlaylistManager"
            + ".extra.MAX_AGE_MILLISECS";
    private static final String SAVE_AFTER_EXPANDING = "com.example.songs.amardig.PlaylistManager"
            + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see them;
     * each carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_NOT_FOUND = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String STATUS = "com.example.songs.amardig.PlaylistManager" + ".extra.STATUS";

    /**
     * Preferences file and key under which setStatus mirrors the status for readStatus.
     */
    static final String PREFERENCES = "com.example.songs.amardig.Audioplayer_1588855270_c82f59df45.PlaylistManager";
    static final String STATUS_KEY = "STATUS";

    // status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread by a cancel intent and read on the worker thread in onHandleIntent,
     * hence volatile.
     */
    private volatile boolean cancelled;

    // playlist
    private static Playlist currentPlaylist;

    /**
     * Construct an intent that loads the given playlist file
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent for this class; passing it to startService queues a load with the age
        // check turned off.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588855270_c82f59df45_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // max age of 0 disables the staleness check
        intent.putExtra(MAX_AGE_IN_MILLISECS, 0L);
        return intent;
    }

    /**
     * Read the playlist file into a playlist object
     */
    private Playlist loadPlaylist(String filename, long maxage) {
        // Returns null unless the file loads without cancel or failure and is fresh enough; the
        // outcome is also recorded through setStatus.
        Playlist playlist = null;
        // Stored in the field before loading so onStartCommand or onDestroy can mark this load
        // cancelled while it runs.
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.load(this, filename); // checks disk for filename

                // On cancel or failure playlist stays null and status stays LOADING; onHandleIntent
                // then reports either a cancel or a not-found broadcast.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // cancelled or failed
                } else {
                    // Example: with maxage of one day, a file stamped two hours before now gives
                    // age 7,200,000 ms and is FRESH; one stamped two days before, or stamped after
                    // now (negative age), is STALE.
                    long age = now - loader.timestamp;
                    if (maxage <= 0L || (age >= 0 && age <= maxage)) {
                        // convert to playlist
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the fresh playlist here, before onHandleIntent
                        // broadcasts BROADCAST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // playlist is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException e) {
                // Both catch paths return null, so unless a cancel was flagged, onHandleIntent
                // sends BROADCAST_NOT_FOUND carrying this status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;

    }

    /**
     * Retrieve current status of playlist manager - used by receivers and other
     * classes
     * 
     * @param caller: Service/Activity calling from
     * @return playlist status read from shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper caller) {
        // Falls back to UNKNOWN when nothing has been written yet.
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = caller.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            // A stored string that is not a PlaylistStatus name would make valueOf throw
            // IllegalArgumentException.
            s = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    /**
     * Expose the prefix of actions and broadcasts to other classes
     */
    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * The static playlist is shared by all instances of this service and by callers;
     * onHandleIntent replaces it after each successful load or expand.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other classes install the playlist that ACTION_EXPAND and ACTION_SAVE will act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Status checks used by other classes
     */
    static boolean isExpanding(ContextWrapper caller) {
        return (readStatus(caller) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as both loading and saving, so while an expand runs, isLoading and isSaving
     * both return true.
     */
    static boolean isLoading(ContextWrapper caller) {
        PlaylistStatus s = readStatus(caller);
        return (s == PlaylistStatus.LOADING
                || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper caller) {
        PlaylistStatus s = readStatus(caller);
        return (s == PlaylistStatus.SAVING
                || s == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1588855270_c82f59df45_PlaylistManager() {
        // name used for worker thread
        super("Audioplayer_1588855270_c82f59df45_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so every broadcast helper can use it; IntentService delivers intents to
        // onHandleIntent only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field is also used for saving, so it is left alone while status is SAVING;
        // only a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // mark a running loader as cancelled
            loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
        }
        // Expander cancellation goes through cancel(), while the loader's state field is set
        // directly.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Write playlist to file then broadcast saved
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // error stays true unless save returns without throwing, so a null playlist, a null or
        // empty filename or an IOException all end in ERROR_SAVING and BROADCAST_ERROR.
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                // Status becomes SAVED before the broadcast, so a receiver calling readStatus sees
                // it.
                setStatus(PlaylistStatus.SAVED);
                error = false;
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set and save the key variable
     */
    private void setStatus(PlaylistStatus value) {
        // Both copies are needed: broadcasts read the field, while other components only see the
        // preferences through readStatus.
        status = value;
        writeStatus(STATUS_KEY, value);
    }

    /**
     * Clients can receive BROADCAST_SAVED and read the FILENAME extra to
     * determine the filename via onReceive
     */
    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Write status variable to shared prefs
     */
    private void writeStatus(String key, PlaylistStatus s) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                edit.putString(key, s.name());
                // commit writes synchronously, so the status is stored before the worker goes on
                // to the broadcast that follows.
                edit.commit();
            }
        }
    }

    /**
     * Keep user alerted to any error condition
     */
    private void broadcastError(String filename, String id) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status field is copied as it stands, so each call site runs setStatus with the
        // failure status immediately before calling this.
        i.putExtra(STATUS, status.name());
        // one of these might be null
        if (filename != null) {
            i.putExtra(FILENAME, filename);
        }
        if (id != null) {
            i.putExtra(PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Handles queued intents on a worker thread
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive one at a time on the worker thread; an action matching none of the
        // branches is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                long maxage;
                // If loadPlaylist neither succeeds nor throws, status is still LOADING when
                // BROADCAST_NOT_FOUND reports it.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME);
                // default to 1 day in *milliseconds*
                maxage = intent.getLongExtra(MAX_AGE_IN_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename fails at once with ERROR_LOADING, and nothing is read.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxage);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Cancel is checked before the result, so a cancel that lands after loadPlaylist
                // has returned a playlist still yields CANCELLED_LOADING and no BROADCAST_LOADED.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // signal finished
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced only on a successful load; a failed or cancelled load keeps the
                        // previous current playlist.
                        currentPlaylist = playlist;
                        i.putExtra(FILENAME, filename);
                        i.putExtra(PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                } else {
                    // STATUS tells receivers why: NOT_FOUND, STALE, ERROR_LOADING, or LOADING when
                    // the loader reported failure without throwing.
                    Intent i = new Intent();
                    i.setAction(BROADCAST_NOT_FOUND);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(STATUS, status.name());
                    i.putExtra(FILENAME, filename);
                    broadcastManager.sendBroadcast(i);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding rebuilds the current playlist from four string-array resources,
                // keeping its id, title and description.
                setStatus(PlaylistStatus.EXPANDING);
                // obtain existing playlist to carry over its attributes
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept separately so the failure broadcasts after expansion can carry the original
                // id.
                String playlistId = playlist.id;

                // Intent must have the resource ids to base new Playlist
                // upon
                int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(FILENAME);
                boolean save = false;
                // A null FILENAME passes this check, so save can be true with no filename;
                // savePlaylist then ends in ERROR_SAVING after the expand itself succeeded.
                if (!"".equals(filename)
                        && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false))
                    save = true;

                // Playlist object
                Playlist records = null;
                // A cancel already flagged stops the expand before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // create expander
                        expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.title);
                        if (expander != null) {
                            // now the resource arrays
                            String files[] = resources.getStringArray(filesResId);
                            String titles[] = resources.getStringArray(titlesResId);
                            String descriptions[] = resources.getStringArray(descriptionsResId);
                            String trackTypes[] = resources.getStringArray(trackTypesResId);
                            // set core attributes in expander
                            expander.description = playlist.description;
                            // The four arrays go to expand in this order and build produces the
                            // new Playlist; a null result falls through to ERROR_EXPANDING.
                            records = expander.expand(files,
                                    titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The expander may have been cancelled from the main thread during expand; the
                // built records are then dropped as CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (records != null) {
                    // The order is: status EXPANDED, AudioService notified, current playlist
                    // replaced and BROADCAST_EXPANDED sent, then the optional save moves status on
                    // to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // notify audio service
                    AudioService.onPlaylistExpanded(records);
                    // signal finished
                    if (records != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // set private member now for re-reads
                        currentPlaylist = records;
                        i.putExtra(PLAYLIST_ID, records.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    if (save) {
                        savePlaylist(records, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; with none set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // Runs on the main thread while the worker may be busy, so the cancel takes effect at once
        // instead of waiting in the queue behind the running intent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // cancel any running load or expand
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent has no branch for
        // it.
        return super.onStartCommand(intent, flags, startid);
    }
}
