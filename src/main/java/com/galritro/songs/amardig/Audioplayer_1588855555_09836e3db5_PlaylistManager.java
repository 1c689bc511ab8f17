/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a saved playlist and checks its
 * age, EXPAND builds a fuller playlist from four string-array resources and can then save it, and
 * SAVE writes the cached playlist to a file. Each step records a PlaylistStatus both in a field
 * and in private SharedPreferences, so other components can check progress through the static
 * status helpers without binding to the service. Results go out as local broadcasts carrying the
 * file name, the playlist id or the status name. A loaded or expanded playlist is kept in a static
 * field that later intents read. A CANCEL intent is handled in onStartCommand on the main thread,
 * where it marks the running file task or expander while onHandleIntent is still busy with an
 * earlier intent.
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

import com.galritro.songs.amardig.Playlist.PlaylistExpander;
import com.galritro.songs.amardig.Playlist.PlaylistFile;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588855555_09836e3db5_PlaylistManager
  extends IntentService
{
  /**
   * Static, so the playlist outlives this service instance; it is set after a successful load or
   * expansion and is the input for EXPAND and SAVE.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
   * them on the worker thread.
   */
  private volatile boolean cancelled;
  private volatile PlaylistExpander expander;
  private volatile PlaylistFile fileHandler;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * In-memory copy of the last status; setStatus keeps it equal to the stored STATUS preference,
   * and the error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * The values the code below uses inline, for the screen and tests that start this service or
   * listen to its broadcasts.
   */
  static final String ACTION_LOAD = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.LOAD";
  static final String ACTION_EXPAND = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.EXPAND";
  static final String ACTION_CANCEL = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.CANCEL";
  static final String EXTRA_FILENAME = "com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS = "com.appmaker.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_FILES_RES_ID = "com.appmaker.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.appmaker.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.appmaker.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.appmaker.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.appmaker.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final String BROADCAST_PLAYLIST_LOADED = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_PLAYLIST_SAVED = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String BROADCAST_ERROR = "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.ERROR";
  
  public Audioplayer_1588855555_09836e3db5_PlaylistManager()
  {
    // The name is given to the worker thread that IntentService starts.
    super("Audioplayer_1588855555_09836e3db5_PlaylistManager");
  }
  
  /**
   * A maximum age of zero makes loadPlaylist skip the age check, so a saved playlist of any age is
   * accepted; without this extra onHandleIntent would fall back to one day.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.LOAD", null, context, Audioplayer_1588855555_09836e3db5_PlaylistManager.class);
    intent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null whenever nothing was read. If the handler is cancelled or failed right after
   * load, the status is left unchanged, which is LOADING when called from onHandleIntent.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    Playlist playlist = null;
    this.fileHandler = new PlaylistFile();
    if (this.fileHandler == null) {
      return playlist;
    }
    try
    {
      // The time is taken before the read, so a slow load does not add to the playlist's measured
      // age.
      long now = System.currentTimeMillis();
      this.fileHandler.load(this, fileName);
      if ((this.fileHandler.isCancelled()) || (this.fileHandler.hasFailed())) {
        return playlist;
      }
      // For example, a file saved 25 hours ago gives an age of 90,000,000 ms, which is over a
      // one-day limit of 86,400,000 ms and yields STALE; one saved 2 hours ago (7,200,000 ms)
      // passes.
      long age = now - this.fileHandler.timestamp;
      // a maximum age of zero or less accepts any saved playlist
      if (maxAge > 0L) {
        // A negative age means the stored timestamp is later than now, and it is treated as stale
        // as well.
        if ((age < 0L) || (age > maxAge))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
      }
      playlist = this.fileHandler.toPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      // AudioService is told first; the caller only caches the playlist and broadcasts it after
      // checking for cancellation.
      AudioService.onPlaylistLoaded(playlist);
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      // A missing file gets its own status, separate from other I/O errors, so receivers of the
      // not-loaded broadcast can tell the two apart.
      setStatus(PlaylistStatus.NOT_FOUND);
      return playlist;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }
  
  /**
   * A null playlist or a null or empty file name fails before SAVING is ever set; otherwise the
   * result is SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replacing fileHandler points onDestroy and CANCEL at this save task; onDestroy leaves it
    // alone while the status is SAVING.
    this.fileHandler = new PlaylistFile(playlist);
    if (this.fileHandler == null) {
      return;
    }
    try
    {
      this.fileHandler.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }
  
  private void setStatus(PlaylistStatus newStatus)
  {
    // Both stores are updated, so the static queries, which read only the preferences, agree with
    // the status the broadcasts report.
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status name lets receivers tell which stage failed; the file name and playlist id are
    // added only when known.
    intent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.localBroadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME", fileName);
    this.localBroadcastManager.sendBroadcast(intent);
  }
  
  /**
   * The prefix is the preference file name followed by a dot, and every action and broadcast
   * string here that names the class begins with it.
   */
  public static String getKeyPrefix()
  {
    return "com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.";
  }
  
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so the status is stored before any broadcast that follows
        // it is sent.
        editor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads only the stored preference, so it works from any context whether or not the service is
   * running, and gives UNKNOWN when no status was ever stored.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts in both this check and isSavingOrExpanding, since an expansion can end in a
   * save.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast goes through this manager; IntentService calls onCreate before delivering
    // any intent to onHandleIntent.
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A pending or running load is marked cancelled when the service is destroyed, but a save is
    // left to finish.
    if ((this.status != PlaylistStatus.SAVING) && (this.fileHandler != null) && ((this.fileHandler.isPending()) || (this.fileHandler.isRunning()))) {
      this.fileHandler.state = PlaylistFile.TaskState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the file name is checked, so isLoadingOrExpanding reports true
        // for the whole request.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME");
        // The one-day default applies only when the extra is absent; createLoadIntent always sets
        // it to zero.
        long maxAge = intent.getLongExtra("com.appmaker.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist playlist = loadPlaylist(fileName, maxAge);
        // Cancellation is checked after the read returns, and any set flag wins even when a
        // playlist was read, so a cancelled load never replaces currentPlaylist.
        if ((this.cancelled) || ((this.fileHandler != null) && (this.fileHandler.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (playlist != null)
        {
          if (playlist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            loadedIntent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.localBroadcastManager.sendBroadcast(loadedIntent);
          }
          return;
        }
        // Reached when nothing was read and nothing was cancelled; the status sent is then STALE,
        // NOT_FOUND, ERROR_LOADING, or still LOADING if the file handler reported failure.
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME", fileName);
        this.localBroadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      if ("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works on the playlist cached by an earlier LOAD or EXPAND; with none cached it
        // fails at once.
        Playlist playlist = currentPlaylist;
        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = playlist.id;
        boolean saveAfterExpanding = false;
        int filesResId = intent.getIntExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.appmaker.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.appmaker.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.appmaker.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME");
        // Saving needs the flag plus a file name that is not empty; a null name passes this test,
        // and savePlaylist then reports ERROR_SAVING.
        if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.appmaker.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
          saveAfterExpanding = true;
        }
        Playlist expandedPlaylist = null;
        // A CANCEL that arrived before this point stops the expansion before any resources are
        // read.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        }
        else if (playlist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The expander starts from the cached playlist's id, title, author and description,
            // and receives the four arrays in files, titles, descriptions, track types order.
            this.expander = new PlaylistExpander(playlist.id, playlist.title);
            if (this.expander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              this.expander.author = playlist.author;
              this.expander.description = playlist.description;
              expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // Cancellation during expansion takes precedence over a built result, so a cancelled
        // expansion is neither cached nor saved.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is notified before currentPlaylist is replaced and the expanded broadcast
          // is sent.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra("com.appmaker.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.localBroadcastManager.sendBroadcast(expandedIntent);
          }
          if (saveAfterExpanding) {
            // The save runs after the PLAYLIST_EXPANDED broadcast, so listeners see the expansion
            // first and then a saved or error broadcast.
            savePlaylist(expandedPlaylist, fileName);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
        return;
      }
      if ("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // SAVE writes whatever playlist is cached; savePlaylist sets SAVING again, or ERROR_SAVING
        // when there is no playlist or file name.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.appmaker.songs.amardig.PlaylistManager.extra.FILENAME"));
        return;
      }
      // cancelling is handled in onStartCommand
      if ("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread even while the worker is busy, which lets CANCEL
    // reach a task in progress; the cancelled flag is never cleared, so later LOAD and EXPAND
    // intents in this instance also end as cancelled.
    if ((intent != null) && ("com.appmaker.songs.amardig.Audioplayer_1588855555_09836e3db5.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.fileHandler != null) {
        this.fileHandler.state = PlaylistFile.TaskState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      // stopSelf asks the service to stop, and super is still called, so the CANCEL intent is also
      // queued to onHandleIntent, where it does nothing.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
