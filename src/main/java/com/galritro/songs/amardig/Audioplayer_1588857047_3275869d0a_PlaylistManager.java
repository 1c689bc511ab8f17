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
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Results
 * go out as local broadcasts. Each status is also written to shared preferences, so other
 * components can read it through getStatus after the service has stopped.
 */
public class Audioplayer_1588857047_3275869d0a_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts share this prefix; the extra keys use their own prefix.
     */
    private static final String ACTION_PREFIX
            = "com.galritro.songs.amardig.Audioplayer_1588857047_3275869d0a.PlaylistManager.";

    /**
     * Whether this service has been previously cancelled.
     * */
    private volatile boolean cancelled;

    /**
     * The playlist store object that this service uses to store and retrieve
     * it's saved playlist.
     * */
    private volatile Playlist.PlaylistFile store;

    /**
     * The playlist expander that this service uses to expand it's saved
     * playlist.
     * */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The local broadcast manager responsible for sending broadcasts to
     * any receivers.
     * */
    private LocalBroadcastManager broadcastManager;

    /**
     * The current status of this service.
     * Default status is "UNKNOWN".
     * */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Intent action to load a playlist.
     */
    private static final String ACTION_LOAD
            = ACTION_PREFIX + "action.LOAD";

    /**
     * Intent action to expand a loaded playlist.
     */
    private static final String ACTION_EXPAND
            = ACTION_PREFIX + "action.EXPAND";

    /**
     * Intent action to save a loaded playlist.
     */
    private static final String ACTION_SAVE
            = ACTION_PREFIX + "action.SAVE";

    /**
     * Intent action to cancel any loading or saving operations.
     * */
    private static final String ACTION_CANCEL
            = ACTION_PREFIX + "action.CANCEL";

    /**
     * Playlist broadcast prefix.
     * */
    private static final String BROADCAST_PREFIX
            = ACTION_PREFIX + "broadcast.";

    /**
     * Broadcast sent when a Playlist instance becomes loaded.
     * */
    private static final String BROADCAST_PLAYLIST_LOADED
            = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    /**
     * Broadcast sent when a Playlist instance could not be loaded
     * from storage.
     * */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
            = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when an error occurs.
     * */
    private static final String BROADCAST_ERROR
            = BROADCAST_PREFIX + "ERROR";

    /**
     * Broadcast sent when a Playlist is saved successfully.
     * */
    private static final String BROADCAST_PLAYLIST_SAVED
            = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Broadcast sent when a Playlist is expanded successfully.
     * */
    private static final String BROADCAST_PLAYLIST_EXPANDED
            = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Parameter to indicate the maximum number of milliseconds the
     * requested playlist can be old for.
     * */
    private static final String EXTRA_MAX_AGE_MS
            = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Parameter to indicate the filename of the playlist store.
     */
    private static final String EXTRA_FILENAME
            = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";

    /**
     * Parameter to indicate the R.array id of an array of strings each
     * representing a file respectively.
     */
    private static final String EXTRA_FILES_RES_ID
            = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Parameter to indicate the R.array id of an array of strings each
     * representing a title respectively.
     */
    private static final String EXTRA_TITLES_RES_ID
            = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Parameter to indicate the R.array id of an array of strings each
     * representing a description respectively.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Parameter to indicate the R.array id of an array of strings
     * each representing a track type respectively.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Parameter to indicate that the loaded, expanded playlist should
     * be saved to storage.
     * This parameter is optional.
     * */
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Parameter to indicate the id of the Playlist instance this
     * service has been dealing with.
     * */
    private static final String EXTRA_PLAYLIST_ID
            = "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Parameter to indicate the current status of this service.
     * */
    private static final String EXTRA_STATUS
            = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";

    /**
     * The currently loaded playlist instance.
     */
    private static Playlist sharedPlaylist;

    /**
     * The shared playlist is static, so it outlives any one service instance. A fresh load sets it
     * and a successful expansion replaces it; SAVE and EXPAND read it.
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Returns whether the specified context has a PlaylistManager
     * loading or expanding.
     * @param contextWrapper    The context caller.
     * */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        // Reads the persisted status, which is the last one any instance wrote, not whether a
        // service is running.
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether the specified context has a PlaylistManager
     * expanding.
     * @param contextWrapper    The context caller.
     * */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the specified context has a PlaylistManager
     * saving or expanding.
     * @param contextWrapper    The context caller.
     * */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Obtains and returns the status of the specified context's
     * Playlist management functionality.
     * @param     contextWrapper A caller's ContextWrapper instance.
     * @return                   The Status instance with which information
     *                           about Playlist management can be obtained.
     * */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status has been saved yet. The stored name must match a
        // PlaylistStatus constant, because valueOf throws IllegalArgumentException otherwise.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This file name must match the one used in saveStatus.
        final SharedPreferences prefs = contextWrapper
                .getSharedPreferences("com.galritro.songs.amardig.Audioplayer_1588857047_3275869d0a.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs
                        .getString("STATUS",
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Creates an Intent with which loading of a playlist can be dictated.
     *
     * @param context          The context calling this method.
     * @param filename         The filename of the playlist to be loaded.
     *
     * @return             The Intent instance with LOAD action and the set filename.
     * */
    static Intent newLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1588857047_3275869d0a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of zero accepts a playlist of any age, overriding the one-day default that
        // applies when the extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return intent;
    }

    /**
     * Returns the action prefix for Intent instances pertinent to
     * PlaylistManager.
     * */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setSharedPlaylist(final Playlist sharedPlaylist) {
        Audioplayer_1588857047_3275869d0a_PlaylistManager.sharedPlaylist = sharedPlaylist;
    }

    public Audioplayer_1588857047_3275869d0a_PlaylistManager() {
        super("Audioplayer_1588857047_3275869d0a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than in the constructor because the service context is only usable
        // from onCreate.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left to finish; a pending or running load or expansion is cancelled.
     */
    @Override
    public void onDestroy() {
        // Cancel any operations in process.
        if (status != PlaylistStatus.SAVING) {
            if ((store != null)
                    && (store.isPending() || store.isRunning())) {
                store.state = Playlist.PlaylistFile.TaskState.CANCELLED;
            }
        }
        if ((expander != null)
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method starts the service either by loading, expanding or
     * saving a playlist.
     * <p>
     *     For loading, the intent must have the {@link #ACTION_LOAD} action
     *     and a non-empty filename set as a {@link String} value with
     *     {@link #EXTRA_FILENAME}. You can also set a
     *     {@link #EXTRA_MAX_AGE_MS} long value to indicate that
     *     a playlist that is older than the specified milliseconds should
     *     be discarded, and thus stop the service in
     *     {@link PlaylistStatus#STALE} stage. A value of zero or less
     *     accepts a playlist of any age; when unset, one day is used.
     * </p>
     * <p>
     *     For expanding, the intent must have the {@link #ACTION_EXPAND}
     *     action and a shared playlist must have been set, by loading or by
     *     calling {@link #setSharedPlaylist(Playlist)}. {@link #EXTRA_FILES_RES_ID},
     *     {@link #EXTRA_TITLES_RES_ID}, {@link #EXTRA_DESCRIPTIONS_RES_ID} and
     *     {@link #EXTRA_TRACK_TYPES_RES_ID} must each be set as an int value
     *     with the identifier of a string array holding the files, titles,
     *     descriptions and track types of the tracks respectively.
     * </p>
     * <p>
     *     For saving, the intent must have the {@link #ACTION_SAVE} action
     *     and the filename set with {@link #EXTRA_FILENAME}; the shared
     *     playlist is then saved to that file.
     * </p>
     * */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before reading, so isLoadingOrExpanding reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MS,
                        DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename ends with ERROR_LOADING and an error broadcast.
                if ((filename != null)
                        && !("".equals(filename))) {
                    final Playlist playlist
                            = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after the read. A cancel received meanwhile, via the
                    // flag or the store state, suppresses the loaded broadcast and leaves the
                    // shared playlist unchanged, even when the file was read.
                    if (!cancelled
                            && ((store == null)
                                || !store.isCancelled())
                            && ((expander == null)
                                || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent
                                        = new Intent();
                                broadcastIntent.setAction(
                                        BROADCAST_PLAYLIST_LOADED
                                );
                                broadcastIntent.addCategory(
                                        Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers can fetch it through
                                // getSharedPlaylist.
                                sharedPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME,
                                        filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            return;
                        }
                        else {
                            // The status here is the one loadPlaylist left, for example STALE or
                            // NOT_FOUND. It is sent so receivers can tell why nothing was loaded.
                            final Intent broadcastIntent
                                    = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_NOT_LOADED
                            );
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS,
                                    status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME,
                                    filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                            return;
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                        return;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a snapshot. The shared playlist stays the original until expansion
                // succeeds.
                final Playlist originalPlaylist = sharedPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (originalPlaylist != null)  {
                    playlistId = originalPlaylist.id;
                    // Each id must name a string array. A missing extra gives 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    final int filesArrResId = intent
                            .getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrResId = intent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrResId = intent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrResId = intent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename. A null filename passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion started reports CANCELLED_EXPANDING
                    // without building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, originalPlaylist.id);
                        return;
                    }
                    else if (originalPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while it runs.
                            expander = new Playlist.PlaylistExpander(
                                    originalPlaylist.id,
                                    originalPlaylist.title
                            );
                            if (expander != null) {
                                final String[] filesArr
                                        = resources.getStringArray(filesArrResId);
                                final String[] titlesArr
                                        = resources.getStringArray(titlesArrResId);
                                final String[] descriptionsArr
                                        = resources.getStringArray(descriptionsArrResId);
                                final String[] trackTypesArr
                                        = resources.getStringArray(trackTypesArrResId);
                                // The expander is constructed from id and title only; these fields
                                // are copied so the expanded playlist keeps them.
                                expander.author = originalPlaylist.author;
                                expander.description = originalPlaylist.description;
                                expandedPlaylist = expander.expand(
                                        filesArr, titlesArr,
                                        descriptionsArr, trackTypesArr
                                ).build();
                            }
                        }
                    }
                    // Cancellation takes precedence over success, so a cancelled expansion never
                    // replaces the shared playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notified with the expanded playlist, before the shared playlist is
                        // swapped.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent
                                    = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED
                            );
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers see the expanded playlist.
                            sharedPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Runs after the expanded broadcast. The status then moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                    return;
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared playlist is at this moment; a null one ends with
                // ERROR_SAVING.
                final Playlist playlist = sharedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent is delivered, before it is queued. This lets CANCEL
     * act while an earlier intent is still being handled. The cancel intent is still queued, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        if ((intent != null)
                && ACTION_CANCEL.equals(intent.getAction())) {
            // The flag is never reset, so it stays set for the rest of this instance.
            cancelled = true;
            if ((store != null)) {
                store.state = Playlist.PlaylistFile.TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping triggers onDestroy, which repeats the cancellation of any running load or
            // expansion.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the file as a playlist from the given filename.
     * @param filename          The path and filename of the file to be
     *                          loaded.
     * @param maxAgeMillis      The maximum number of milliseconds the
     *                          file is allowed to be old for in order
     *                          to be loaded.
     * @return                  The Playlist instance that was loaded
     *                          from storage or if there was a problem
     *                          loading the playlist, then null is
     *                          returned.
     * */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus status = null;
        store = new Playlist.PlaylistFile();
        if (store != null) {
            try {
                // Taken before reading, so time spent reading the header does not count toward the
                // age.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled or failed header read returns null and leaves the status as the
                // caller set it.
                if (!store.isCancelled() && !store.hasFailed()) {
                    final long playlistAge = now - store.timestamp;
                    // A max age of zero or less accepts any age. Otherwise the age must lie
                    // between 0 and the max. With max 86400000 (one day), a playlist saved
                    // 90000000 ms ago is STALE, and one with a future timestamp gives a negative
                    // age and is also STALE.
                    if ((maxAgeMillis <= 0)
                            || ((playlistAge >= 0)
                                && (playlistAge <= maxAgeMillis))) {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Notified here, before onHandleIntent checks for cancellation, so this
                        // runs even for a load that is then reported as cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                return playlist;
            }
            catch (FileNotFoundException fileNotFound) {
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException io) {
                io.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return playlist;
    }

    /**
     * Sets what the status of this object is.
     * @param value The value to be set.
     * */
    private void setStatus(final PlaylistStatus value) {
        // The field feeds broadcasts from this instance, and the preference feeds getStatus in
        // other components.
        this.status = value;
        saveStatus(
                "STATUS", value
        );
    }

    /**
     * Save the specified playlist to the specified filename.
     * @param playlist The Playlist instance to save.
     * @param filename The filename to save as.
     * */
    private void savePlaylist(final Playlist playlist,
                             final String filename) {
        // A null playlist, or a missing or empty filename, gives ERROR_SAVING without touching
        // storage.
        if ((playlist == null)
                || (filename == null)
                || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the field, so a later CANCEL targets this save store.
        store = new Playlist.PlaylistFile(playlist);
        if (store == null) {
            return;
        }
        try {
            // Only IOException is handled; any other exception from save propagates.
            store.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(filename);
            return;
        }
        catch (IOException io) {
            io.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    /**
     * Sends a broadcast that a Playlist instance has been saved
     * successfully.
     * @param filename The specified file name to which the Playlist
     *                 instance has been saved.
     * */
    private void sendPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends a broadcast that an error has occurred while this
     * is still running.
     * */
    private void sendError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling, so the broadcast carries the reason.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Save a status value in this service's preference file.
     * @param key   The Key to be set for the preference.
     * @param value The {@link PlaylistStatus} whose name is set for the preference.
     * */
    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.galritro.songs.amardig.Audioplayer_1588857047_3275869d0a.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a getStatus call right after sees the new value.
                editor.commit();
            }
        }
    }
}
