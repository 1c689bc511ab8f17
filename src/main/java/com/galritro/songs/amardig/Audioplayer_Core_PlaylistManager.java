/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread, one request at a
 * time, and reports each outcome as a local broadcast. A LOAD reads a file through
 * Playlist.PlaylistFile, checks its age and makes the result the shared currentPlaylist. An EXPAND
 * builds a larger playlist from currentPlaylist and four string-array resources, and can save it;
 * a SAVE writes currentPlaylist to a file. Each step records a PlaylistStatus both in a field and
 * in private SharedPreferences, so activities can poll progress through readStatus and the helpers
 * built on it. A CANCEL intent is acted on at once on the main thread by flagging the current file
 * or expander task, and the worker checks those flags after each step.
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

public class Audioplayer_Core_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast string is built by appending to this prefix, and PREF_NAME is
     * derived from it, so changing it renames all of them and the preferences file at once.
     */
    private static final String ACTION_PREFIX="com.example.songs.player.Audioplayer_1588856934_6c77b1f269.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.example.songs.player.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * These fields are written on the main thread by onStartCommand and onDestroy and read on the
     * worker thread, hence volatile; playlistFile and playlistBuilder hold whichever task is
     * current so a cancel can reach it.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile boolean cancelled;

    /**
     * The prefix without its trailing dot: a prefix ending in "PlaylistManager." gives a name
     * ending in "PlaylistManager".
     */
    private static final String PREF_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance and is shared with other classes through
     * getCurrentPlaylist and setCurrentPlaylist; a successful LOAD or EXPAND replaces it, and SAVE
     * writes it.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status; setStatus keeps it equal to the persisted value, and
     * broadcasts read it for their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_Core_PlaylistManager () {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588856934_6c77b1f269_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes effect
     * while the worker is still busy with an earlier request instead of waiting behind it. The
     * CANCEL intent is still passed to super and later reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The file task is cancelled by setting its state directly and the expander
                // through its own cancel method; the isCancelled checks in onHandleIntent see
                // both.
                if (playlistFile != null) {playlistFile.state = Playlist.PlaylistFile.TaskState.CANCELLED;}
                if (playlistBuilder != null) {playlistBuilder.cancel();}
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A running or pending file task is left alone while status is SAVING, so a write under
        // way is not marked cancelled when the service stops.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isRunning() || playlistFile.isPending()) {
                playlistFile.state = Playlist.PlaylistFile.TaskState.CANCELLED;
            }
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a file older than one day counts as stale; createLoadIntent
                // passes 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist =  loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested first, so a cancel wins even when loadPlaylist
                    // returned a playlist; that playlist is then dropped and currentPlaylist keeps
                    // its old value.
                    if (cancelled ||
                         (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null. The status extra tells why:
                        // STALE, NOT_FOUND or ERROR_LOADING; LOADING when the file task failed
                        // without an exception; or FRESH when toPlaylist gave null.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty filename never reaches the file, and a null one leaves the
                    // error broadcast without a filename extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole expansion works from one playlist even if
                // the static field changes meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    final String sourcePlaylistId = sourcePlaylist.id;
                    // An absent ID falls back to 0, which names no resource, so getStringArray
                    // would throw; senders must supply all four array IDs.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is skipped for an empty filename; a null filename still reads the
                    // flag, and savePlaylist then reports ERROR_SAVING.
                    final boolean shouldSaveExpandedPlaylist = ! "".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    Playlist expandedPlaylist = null;
                    Resources resources = null;
                    // A cancel received before this point stops the expansion before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if ((resources = getResources()) == null) {
                        // expandedPlaylist stays null
                    } else {
                        // Stored in the field before expand runs, so a CANCEL on the main thread
                        // can reach this expander.
                        playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (playlistBuilder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlistBuilder.description = sourcePlaylist.description;
                            playlistBuilder.author = sourcePlaylist.author;
                            expandedPlaylist = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }

                    // This is checked after building, so a cancel that arrives during expand or
                    // build wins over a finished result.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService learns of the new playlist before currentPlaylist is
                        // replaced and listeners get the broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // When saving follows, the status moves on from EXPANDED to SAVING and
                        // then to SAVED or ERROR_SAVING, so EXPANDED is only briefly visible in
                        // preferences.
                        if (shouldSaveExpandedPlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    // No playlist has been loaded or set, so there is nothing to expand and no id
                    // to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; a null playlist or missing
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Every status change goes through here, so the field and the persisted copy read by other
     * components stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(PREF_STATUS, status);
    }

    /**
     * Reads the persisted status, so it reflects the last value written by any run of the service,
     * even one that ended mid-task, and UNKNOWN when nothing was stored. A stored name that
     * matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper callingActivity) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences pref = callingActivity.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isSavingOrExpanding(ContextWrapper callingActivity) {
        PlaylistStatus status = readStatus(callingActivity);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper callingActivity) {
        PlaylistStatus status = readStatus(callingActivity);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper callingActivity) {
        PlaylistStatus status = readStatus(callingActivity);
        return status == PlaylistStatus.EXPANDING;
    }

    private void writeStatusPref(final String key, final PlaylistStatus status) {
        final SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the worker moves
                // to its next step.
                editor.commit();
            }
        }
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Core_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so loads started this way
        // accept a file of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        // Assigned to the field before loading, so onStartCommand and onDestroy can cancel it
        // while load runs.
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before load, so time spent reading the file does not count
                // toward its age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                // A cancelled or failed load returns null and leaves the status at LOADING. The
                // caller then decides what to report.
                if (! (playlistFile.isCancelled() || playlistFile.hasFailed())) {
                    final long age = now - playlistFile.timestamp;
                    // A future timestamp, which gives a negative age, is also stale. Example: with
                    // a limit of 86,400,000 ms and a file written 90,000,000 ms ago, the age
                    // exceeds the limit, so the status becomes STALE and null is returned.
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.toPlaylist(this);
                        // FRESH is set even when toPlaylist returns null.
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent stores it as
                        // currentPlaylist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException){
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        // Null or empty inputs end with ERROR_SAVING without touching any file.
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            boolean saved = false;

            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so that onDestroy can see it and leave it running while the status
            // is SAVING.
            playlistFile = new Playlist.PlaylistFile(playlistToSave);
            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);

                // This is reached only if save returns normally. Any IOException leaves saved
                // false and falls through to ERROR_SAVING below.
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!saved) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which operation failed, for example CANCELLED_EXPANDING
        // or ERROR_SAVING; filename and playlist id are added only when known.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
