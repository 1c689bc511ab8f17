/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each result through local broadcasts. Each request moves a status value that is kept in a field
 * and also written to shared preferences, so the static query methods can read progress without a
 * running service instance. The playlist from the last successful load or expand is kept in a
 * static field, and later expand and save requests read it from there. Cancel requests are caught
 * in onStartCommand on the main thread, where they flag the running loader or expander so the
 * worker can stop.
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

public class Audioplayer_1588855389_87082472e9_PlaylistManager extends IntentService {
    /**
     * Public so other components can send it; it is acted on in onStartCommand, not in the queued
     * work.
     */
    public static final String ACTION_CANCEL = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.action.CANCEL";

    private static final String ACTION_EXPAND = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.galritro.songs.amardig.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PREFERENCES_NAME = "com.galritro.songs.amardig.Audioplayer_1588855389_87082472e9.PlaylistManager";
    private static final String STATE_STATUS = "STATUS";
    /**
     * Static so it outlives any one service instance, since an IntentService stops once its queue
     * is empty. A later expand or save still needs it; it is set after a successful load or
     * expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * once set it stays true for this instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the task in use so a cancel or onDestroy on the main thread can flag it while the
     * worker is inside it.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistFile loader;
    /**
     * Mirrors the value last stored by updateStatus; broadcastError reports it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588855389_87082472e9_PlaylistManager() {
        super("Audioplayer_1588855389_87082472e9_PlaylistManager");
    }

    /**
     * Builds an explicit load request. A max age of 0 turns off the staleness check in
     * loadPlaylist, whereas an intent without the extra falls back to one day.
     */
    static Intent createLoadIntent(Context app, String filename) {
        Intent intent;

        intent = new Intent(ACTION_LOAD, null, app, Audioplayer_1588855389_87082472e9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 = infinite age allowed
        return intent;
    }

    /**
     * Returns the playlist only if it was read and is fresh enough, otherwise null, and records
     * the outcome as FRESH, STALE, NOT_FOUND or ERROR_LOADING. A cancelled or failed load without
     * an exception leaves the status as the caller set it, LOADING. On success AudioService is
     * told before the caller broadcasts.
     */
    private Playlist loadPlaylist(String path, long maxAgeMillis) {
        Playlist pl;

        pl = null;
        loader = new Playlist.PlaylistFile();

        if (loader != null) {
            try {
                long diff;
                // Read before loading, so time spent reading the file does not count toward its
                // age.
                long now = System.currentTimeMillis();

                loader.load(this, path);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    diff = now - loader.timestamp;
                    // Example: with a max age of one day (86,400,000 ms) and a file stamped
                    // 90,000,000 ms before now, diff exceeds the limit, so the result is STALE and
                    // null. A stamp in the future gives a negative diff and is also rejected. With
                    // maxAgeMillis 0 neither test applies, so any stamp is accepted.
                    if(maxAgeMillis > 0L && (diff < 0L || diff > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE); // too old or in future
                    } else {
                        pl = loader.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH); // within reason
                        AudioService.onPlaylistLoaded(pl);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the status stored by updateStatus, so any component with a context can query progress,
     * and returns UNKNOWN when nothing has been stored yet. valueOf throws on text that is not a
     * constant name; persistStatus stores only name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper app) {
        PlaylistStatus s;
        s = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATE_STATUS)) {
            s = PlaylistStatus.valueOf(preferences.getString(STATE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    public static String getPreferencesName() {
        return PREFERENCES_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so the new status is stored before updateStatus returns, and
     * therefore before any broadcast that follows it.
     */
    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper ctx) { return readStatus(ctx) == PlaylistStatus.EXPANDING; }

    /**
     * Like the other status queries, it reads preferences rather than the instance field, so it
     * answers even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Every failure goes out under one action. The STATUS extra, taken from the current status,
     * tells receivers which step failed, and the filename and id extras are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Writes the playlist through a new PlaylistFile, which is also stored in loader, so a cancel
     * can reach it. It ends with SAVED and a saved broadcast, or ERROR_SAVING and an error
     * broadcast. A null playlist, or a null or empty filename, fails at once without touching any
     * file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistFile(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change in this class goes through here, so the field and the stored copy stay
     * in step.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(STATE_STATUS, status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // stop loading
        if (status != PlaylistStatus.SAVING) {
            // Skipped while saving, because savePlaylist also puts its writer in this field, and a
            // save in progress should not be marked cancelled.
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
                }
            }
        }
        // stop expanding
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time. Each branch first sets a starting
        // status, so the static queries report the work in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the extra is absent; createLoadIntent always sets 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // A cancel can arrive from onStartCommand at any point during loadPlaylist, so
                    // all three cancel sources are checked. A cancel wins even if a playlist was
                    // read; that playlist is then neither kept in currentPlaylist nor broadcast.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (pl != null) {
                            if (pl != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = pl;
                                i.putExtra(EXTRA_FILENAME, filename);
                                i.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        } else {
                            // Reached when the file was stale, missing or unreadable, or the
                            // loader failed. STATUS carries that outcome, for example STALE for an
                            // old file, or LOADING when the loader failed without an exception.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expands the playlist kept from the last load. If there is none, the request ends
                // with ERROR_EXPANDING and an error broadcast without ids.
                Playlist pl = Audioplayer_1588855389_87082472e9_PlaylistManager.currentPlaylist;
                if (pl != null) {
                    String plId = pl.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty test, so with the flag set a save is
                    // attempted and savePlaylist reports ERROR_SAVING.
                    boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    // Checked before the resource arrays are read, so an earlier cancel skips the
                    // expansion entirely.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    } else {
                        Resources resources;
                        if (pl != null && (resources = getResources()) != null) {
                            expander = new Playlist.PlaylistExpander(pl.id, pl.title);
                            if (expander != null) {
                                // The four string arrays named by the intent's resource ids are
                                // read here. The original description and author are copied onto
                                // the expander before expand runs.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = pl.description;
                                expander.author = pl.author;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander may have been cancelled from the main thread while expand ran;
                    // in that case any result is dropped and only an error is broadcast.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    } else {
                        if (newPlaylist != null) {
                            // AudioService gets the new playlist before the broadcast. The save
                            // runs last, so the expanded broadcast goes out even if saving then
                            // fails.
                            updateStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (newPlaylist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = newPlaylist;
                                i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                            if (doSave) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, plId);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds, set by the last load or expand or by
                // setCurrentPlaylist; savePlaylist sets SAVING again and reports the outcome.
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audioplayer_1588855389_87082472e9_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before it is queued, so a cancel
        // reaches a worker that is busy with an earlier request. The cancel intent is still passed
        // to super, queued, and ignored in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Tell the workers to quit
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which repeats the cancellation for any
                // task still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
