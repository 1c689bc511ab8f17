/*
 * Runs playlist work on a background worker thread: it loads a playlist file, expands the loaded
 * playlist from string-array resources, and saves playlists, reporting each outcome through local
 * broadcasts. Load, expand and save requests run one at a time in onHandleIntent. A cancel request
 * is caught earlier in onStartCommand, on the main thread, so it can stop a task that is already
 * running. Each status change is written to shared preferences, so the static status helpers work
 * without a service instance. The last loaded or expanded playlist lives in a static field shared
 * across instances, and expand and save both read it, so a load or setLoadedPlaylist call must
 * come first.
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

public class Audioplayer_1588855180_e5b86ca5fc_PlaylistManager extends IntentService {

    /* package */ static final String ACTION_PREFIX
        = "com.galritro.songs.amardig.Audioplayer_1588855180_e5b86ca5fc.PlaylistManager.";

    /* package */ static final String ACTION_LOAD
        = ACTION_PREFIX + "action.LOAD";

    /* package */ static final String ACTION_EXPAND
        = ACTION_PREFIX + "action.EXPAND";

    /* package */ static final String ACTION_SAVE
        = ACTION_PREFIX + "action.SAVE";

    /* package */ static final String ACTION_CANCEL
        = ACTION_PREFIX + "action.CANCEL";

    /* package */ static final String BROADCAST_PLAYLIST_LOADED
        = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /* package */ static final String BROADCAST_PLAYLIST_EXPANDED
        = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /* package */ static final String BROADCAST_PLAYLIST_NOT_LOADED
        = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /* package */ static final String BROADCAST_PLAYLIST_SAVED
        = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /* package */ static final String BROADCAST_ERROR
        = ACTION_PREFIX + "broadcast.ERROR";

    /* package */ static final String EXTRA_PREFIX
        = "com.galritro.songs.amardig.PlaylistManager.extra.";

    /* package */ static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /* package */ static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /* package */ static final String EXTRA_FILES_RES_ID
        = EXTRA_PREFIX + "FILES_RES_ID";

    /* package */ static final String EXTRA_TITLES_RES_ID
        = EXTRA_PREFIX + "TITLES_RES_ID";

    /* package */ static final String EXTRA_DESCRIPTIONS_RES_ID
        = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /* package */ static final String EXTRA_TRACK_TYPES_RES_ID
        = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /* package */ static final String EXTRA_PLAYLIST_ID
        = EXTRA_PREFIX + "PLAYLIST_ID";

    /* package */ static final String EXTRA_MAX_AGE_MILLISECS
        = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /* package */ static final String EXTRA_SAVE_AFTER_EXPANDING
        = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    public Audioplayer_1588855180_e5b86ca5fc_PlaylistManager() {
        super("Audioplayer_1588855180_e5b86ca5fc_PlaylistManager");
    }

    private static final String PREFERENCES_FILENAME
        = "com.galritro.songs.amardig.Audioplayer_1588855180_e5b86ca5fc.PlaylistManager";

    private static final String PREFERENCE_STATUS = "STATUS";

    /**
     * Used only when a load intent carries no max-age extra; createLoadIntent always sends 0,
     * which turns the staleness check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the file task for both loading and saving; onDestroy and onStartCommand cancel it by
     * setting its state field directly.
     */
    private volatile Playlist.PlaylistFile loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set to true in onStartCommand and never set back to false, so every later load or expand
     * handled by the same instance is treated as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives a single service instance, which stops itself once its queue
     * is empty.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Returns UNKNOWN when the key is absent. The stored value is always written with name(), so
     * valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper preferencesContext) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = preferencesContext
            .getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREFERENCE_STATUS)) {
                readStatus = PlaylistStatus.valueOf(sharedPreferences
                    .getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return readStatus;
    }

    static boolean isExpanding(ContextWrapper preferencesContext) {
        PlaylistStatus status = readStatus(preferencesContext);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper preferencesContext) {
        PlaylistStatus status = readStatus(preferencesContext);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper preferencesContext) {
        PlaylistStatus status = readStatus(preferencesContext);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts depend on this manager, so none can be sent before onCreate has run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the file task holds a write in progress and is left alone; only a pending
        // or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A missing or empty filename ends in ERROR_LOADING. Otherwise the outcome is a cancel
            // error, a not-loaded broadcast or a loaded broadcast.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist;
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // The cancelled flag and the expander are checked as well, because a cancel
                    // can arrive after the loader has finished but before this check, and an
                    // expander from an earlier request in this instance may already be cancelled.
                    if (cancelled || ((loader != null) && loader.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        playlist = null;
                    } else if (playlist == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                        return;
                    }

                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast is sent, so receivers that call
                            // getLoadedPlaylist get this playlist.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String playlistId = null;
                // Read once into a local, so a concurrent setLoadedPlaylist cannot swap the base
                // playlist partway through the expansion.
                final Playlist playlistBase = loadedPlaylist;
                if (playlistBase != null) {
                    playlistId = playlistBase.id;
                    // Missing resource ids default to 0. getStringArray then throws
                    // Resources.NotFoundException, which this method does not catch.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, since "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING after a successful
                    // expansion.
                    final boolean saveAfterExpanding = (! "".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before the resource arrays are read, so a cancel already received
                    // skips the expansion work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistBase.id);
                        return;
                    } else if (playlistBase != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlistBase.id, playlistBase.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander is built from only the id and title, so description
                                // and author are copied over by hand.
                                expander.description = playlistBase.description;
                                expander.author = playlistBase.author;
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // onStartCommand may cancel the expander while expand is running, so the
                    // result is thrown away if it was cancelled.
                    if (expander != null) {
                        if (expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistBase.id);
                            return;
                        }
                    }

                    if (playlist != null) {
                        // AudioService is told about the expanded playlist before listeners get
                        // the broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs on the same worker thread after the broadcast, so status
                        // moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist has been loaded or set yet, so there is nothing to expand and no
                    // id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistBase = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is stored at this moment, which may be the loaded one or
                // the expanded one.
                savePlaylist(playlistBase, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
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

    /**
     * Every status change is also written to preferences, so the static helpers see the same state
     * as this instance.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREFERENCE_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences
            = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The time is taken before the file is read, so the age is measured from the start of the
     * request.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (! loader.isCancelled()) {
                    if (! loader.hasFailed()) {
                        long ageMillis = now - loader.timestamp;
                        // Example: with maxAgeMillis 86400000 and a timestamp two days old,
                        // ageMillis is 172800000, which is over the limit, so the playlist is
                        // STALE. A timestamp in the future gives a negative age and is also stale.
                        // A maxAgeMillis of 0 or less skips the check.
                        if ((maxAgeMillis > 0L) && ((ageMillis < 0L) || (ageMillis > maxAgeMillis))) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename before touching storage. Otherwise it
     * replaces the loader with a file task built from the playlist, which onDestroy leaves running
     * because status is SAVING.
     */
    private void savePlaylist(Playlist playlistBase, String filename) {
        if ((playlistBase == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlistBase);
            if (loader != null) {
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
        }
    }

    /**
     * The status name is read when the broadcast is built, so callers set the error status first.
     * Filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the filename is sent; receivers can fetch the playlist itself with
        // getLoadedPlaylist.
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /* package */ static Intent createLoadIntent(Context context, String filename) {
        // The max age is set to 0, so a load started this way never reports STALE, whatever the
        // file's timestamp.
        final Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1588855180_e5b86ca5fc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /* package */ static Playlist getLoadedPlaylist() {
        // Returns the playlist stored by the last successful load or expansion, or by
        // setLoadedPlaylist. It is null if none has happened.
        return loadedPlaylist;
    }

    /* package */ static void setLoadedPlaylist(Playlist playlist) {
        // Lets other code supply the base playlist, so that expand or save can run without loading
        // a file first.
        loadedPlaylist = playlist;
    }

    /**
     * Public so that code outside this package can build intent filters that match these broadcast
     * actions.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
