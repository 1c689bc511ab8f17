/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast, and records a PlaylistStatus in private shared
 * preferences. Loading reads a Playlist.PlaylistFile, checks its age, turns it into a Playlist and
 * hands it to AudioService. Expanding builds a fuller playlist from four string-array resources
 * and can then save it, while saving writes the static current playlist to a file. A cancel
 * request arrives through onStartCommand on the main thread and sets volatile flags that the
 * worker thread checks after its steps.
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
 * An {@link IntentService} subclass for playlist management tasks.
 */
public class Audioplayer_1588855809_65fafd9207_PlaylistManager extends IntentService {

    /**
     * Actions accepted by this service; LOAD, EXPAND and SAVE reach onHandleIntent, while CANCEL
     * is acted on in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.action.CANCEL";

    /**
     * Extra keys shared by request intents and result broadcasts; the FILENAME and PLAYLIST_ID
     * keys appear in both.
     */
    private static final String EXTRA_FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Local broadcast actions sent through broadcaster; each result intent also carries
     * CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager.broadcast.ERROR";

    // Name of the shared preferences file holding the status (without the trailing dot)
    private static final String PREFERENCES_NAME =
            "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager";

    /**
     * Static, so it is shared by every instance in the process and outlives a destroyed service;
     * expand and save read it, and successful loads and expansions replace it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The volatile fields below are written on the worker thread and read or changed on the main
     * thread by onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistFile playlistStore;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and never cleared on this instance, so every later request this
     * instance handles is treated as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /**
     * Creates an Intent that loads the saved playlist
     *
     * @param context  The context
     * @param filename Filename of the saved playlist
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        // The max age is set to 0, which makes loadPlaylist skip its staleness check, so a saved
        // playlist of any age is accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588855809_65fafd9207_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the read is cancelled, fails, is stale, is missing or throws. All but a
     * cancelled read change the status; after one the status stays LOADING.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAge) {
        Playlist result = null;

        // Kept in a field rather than a local so that onStartCommand and onDestroy can mark the
        // running read as cancelled.
        playlistStore = new Playlist.PlaylistFile();
        if (playlistStore != null) {
            try {
                // Taken before the read, so the time the read takes does not count toward the
                // playlist's age.
                final long now = System.currentTimeMillis();

                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    if (playlistStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return result;
                }
                // A max age of 0 or less turns the check off. With the one-day default of
                // 86,400,000 ms and a file stamped 90,000,000 ms before now, the age exceeds the
                // limit and the status becomes STALE. A timestamp in the future gives a negative
                // age and is also STALE.
                if (maxAge > 0L) {
                    final long age = now - playlistStore.timestamp;
                    if (age < 0L || age > maxAge) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                }
                // AudioService receives the playlist before onHandleIntent broadcasts the result
                // or stores it as the current playlist.
                result = playlistStore.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(result);
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status written by setStatus, so other components can ask about progress without
     * binding to the service. Returns UNKNOWN when nothing is stored yet. Enum.valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * The name returned here ends with a dot, so it is not the same as PREFERENCES_NAME, which
     * readStatus and saveStatus use.
     */
    public static String getPreferencesName() {
        return "com.galritro.songs.amardig.Audioplayer_1588855809_65fafd9207.PlaylistManager." ;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the current playlist
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        // Starts as true and is cleared only after save returns without throwing. A null playlist,
        // or a null or empty filename, therefore ends in ERROR_SAVING and an error broadcast.
        boolean errorOccurred = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new Playlist.PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    errorOccurred = false;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (errorOccurred) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the in-memory field, which broadcasts report, and the preferences copy, which
     * readStatus sees.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(final String key,
                            final PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);

        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status can be read back as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status set just before, such as ERROR_SAVING or CANCELLED_LOADING, so
        // receivers can tell which failure occurred.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, because an expansion can
     * end with a save.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1588855809_65fafd9207_PlaylistManager() {
        super("Audioplayer_1588855809_65fafd9207_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A read in progress is cancelled when the service goes away, but not while status is
        // SAVING, so an ongoing write is not cut short.
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = Playlist.PlaylistFile.TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so even a rejected request passes through
                // LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist result =
                            loadPlaylist(filename, maxAge);
                    // A cancel that arrives during the read overrides any result, including a
                    // FRESH load: the playlist is dropped and the status becomes
                    // CANCELLED_LOADING. The expander check reflects an earlier expansion on this
                    // instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (result != null) {
                            if (result != null) {
                                Intent playlistLoaded = new Intent();
                                playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so a
                                // receiver calling getCurrentPlaylist sees the new playlist.
                                setCurrentPlaylist(result);
                                playlistLoaded.putExtra(EXTRA_FILENAME, filename);
                                playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                broadcaster.sendBroadcast(playlistLoaded);
                            }
                        } else {
                            // The status sent here is the one loadPlaylist left behind, such as
                            // STALE, NOT_FOUND or ERROR_LOADING, or LOADING after a cancelled
                            // read.
                            Intent playlistNotLoaded = new Intent();
                            playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(playlistNotLoaded);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    Playlist result = null;
                    // A missing resource-id extra reads as 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving. A null filename with the flag set
                    // still leads to savePlaylist, which then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before the expansion work starts, so a cancel that came earlier
                    // skips the expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Description and author are copied from the current playlist, so
                                // the expanded playlist keeps them along with the id and title
                                // passed to the constructor.
                                expander.description = playlist.description;
                                expander.author = playlist.author;

                                result = expander.expand(
                                        files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after the expansion because a cancel can arrive while expand is
                    // running; a cancelled expansion is never published or saved.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded result, which also goes into
                            // currentPlaylist below.
                            AudioService.onPlaylistExpanded(result);
                            if (result != null) {
                                Intent playlistExpanded = new Intent();
                                playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(result);
                                playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                broadcaster.sendBroadcast(playlistExpanded);
                            }
                            // Runs only after the broadcast, so receivers hear of the expansion
                            // before the save starts. The save's own SAVED or ERROR_SAVING status
                            // then replaces EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // There is no current playlist, for example because nothing has been loaded in
                    // this process yet.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on success, but this early assignment means that
                // onDestroy leaves the file store alone from the moment the request starts.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        // Runs on the main thread even while onHandleIntent is busy, which is why a cancel can
        // reach a running load or expand.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    // Marks any current file task as cancelled regardless of status, unlike
                    // onDestroy, which spares a running save.
                    playlistStore.state = Playlist.PlaylistFile.TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is still passed to the superclass, so it is queued for onHandleIntent,
        // where no branch matches its action.
        return super.onStartCommand(intent, flags, startId);
    }
}
