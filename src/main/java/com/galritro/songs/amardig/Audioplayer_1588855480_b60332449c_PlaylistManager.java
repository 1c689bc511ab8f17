/*
 * Runs playlist work on a background IntentService: it loads a playlist file with an optional age
 * limit, expands the current playlist with track data from string-array resources, and saves a
 * playlist to a named file. Each request arrives as an Intent and is handled in order on the
 * worker thread. A CANCEL intent is caught earlier in onStartCommand and flags the running file or
 * expand task. Progress is tracked as a PlaylistStatus kept both in a volatile field and in
 * private SharedPreferences, so the static helpers can read it from other components. Results go
 * out as local broadcasts, and the playlist last loaded or expanded is kept in a static field.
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

public class Audioplayer_1588855480_b60332449c_PlaylistManager
  extends IntentService
{
  /**
   * Written only on the worker thread through setStatus and read in onDestroy on the main thread,
   * hence volatile. It starts at UNKNOWN for each new service instance, even though the stored
   * copy may still hold an older value.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcaster;
  /**
   * Replaced by each load or save, so it refers to the latest file task. CANCEL and onDestroy set
   * its state from the main thread while the worker is running it.
   */
  private volatile Playlist.PlaylistFile playlistFileTask;
  private volatile Playlist.PlaylistExpander expandTask;
  /**
   * Set by a CANCEL intent and never reset, so every later LOAD or EXPAND handled by this same
   * instance reports a cancelled status.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives the service, which stops once its queue is empty. The loaded and
   * expanded broadcasts and setCurrentPlaylist update it, and EXPAND and SAVE read it as their
   * input.
   */
  private static Playlist currentPlaylist;
  /**
   * The names this class uses inline, for the screen that starts it and listens to it.
   */
  static final String ACTION_LOAD = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.LOAD";
  static final String ACTION_EXPAND = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.EXPAND";
  static final String ACTION_CANCEL = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.CANCEL";
  static final String BROADCAST_PLAYLIST_LOADED = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_PLAYLIST_SAVED = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String BROADCAST_ERROR = "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.ERROR";
  /**
   * Extra keys use a shorter prefix than the actions and broadcasts, so getActionPrefix does not
   * match them.
   */
  static final String EXTRA_FILENAME = "com.galritro.songs.amardig.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS = "com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_FILES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  /**
   * The system creates the service through this no-argument constructor; the name given to super
   * labels the worker thread.
   */
  public Audioplayer_1588855480_b60332449c_PlaylistManager()
  {
    super("Audioplayer_1588855480_b60332449c_PlaylistManager");
  }
  
  /**
   * Builds a LOAD request with a maximum age of 0, which turns off the staleness check in
   * loadPlaylist. An intent without this extra falls back to a one-day limit instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.LOAD", null, context, Audioplayer_1588855480_b60332449c_PlaylistManager.class);
    
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    
    return intent;
  }
  
  public void onCreate()
  {
    super.onCreate();
    
    // Every broadcast method sends through this instance, so it must be set before any intent is
    // handled.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  public void onDestroy()
  {
    // A running save is not cancelled here; only when the status is something other than SAVING is
    // a running or pending file task marked cancelled.
    if (this.status != PlaylistStatus.SAVING) {
      if ((this.playlistFileTask != null) && ((this.playlistFileTask.isRunning()) || (this.playlistFileTask.isPending())))
      {
        this.playlistFileTask.state = Playlist.PlaylistFile.TaskState.CANCELLED;
      }
    }
    // The expand task is cancelled whatever the status; the worker sees this through isCancelled
    // once expand returns.
    if ((this.expandTask != null) && ((this.expandTask.isRunning()) || (this.expandTask.isPending())))
    {
      this.expandTask.cancel();
    }
    super.onDestroy();
  }
  
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      
      String filename = intent.getStringExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME");
      
      long maxAge = intent.getLongExtra("com.galritro.songs.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
      // An empty or missing filename ends the request with ERROR_LOADING. broadcastError adds the
      // filename only when it is non-null, so an empty name is still sent.
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAge);
      // Checked after the load returns, so a CANCEL that arrived during loading wins over any
      // result: even a loaded playlist is dropped and only the cancelled status is broadcast. Any
      // cancelled expand task still held in the field also counts here.
      if ((this.cancelled) || (((this.playlistFileTask != null) && (this.playlistFileTask.isCancelled()))) || ((this.expandTask != null) && (this.expandTask.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // A null result covers STALE, NOT_FOUND and ERROR_LOADING, and the status in the not-loaded
      // broadcast tells them apart. A task that reports failure without throwing leaves the status
      // at LOADING.
      if (playlist == null)
      {
        broadcastPlaylistNotLoaded(filename);
      }
      else
      {
        broadcastPlaylistLoaded(filename, playlist);
        return;
      }
    }
    else if ("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.EXPAND".equals(action))
    {
      Playlist newPlaylist = null;
      setStatus(PlaylistStatus.EXPANDING);
      
      // EXPAND works on the static current playlist, so a load or setCurrentPlaylist must have set
      // it first. Otherwise the request ends with ERROR_EXPANDING and an error that carries
      // neither filename nor id.
      Playlist currentPlaylist = getCurrentPlaylist();
      if (currentPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
      else
      {
        // Captured before expanding so that every error broadcast below carries the id of the
        // playlist being expanded.
        String playlistId = currentPlaylist.id;
        
        // All four array ids must be sent. The default 0 is not a valid resource id, and
        // Resources.getStringArray throws NotFoundException for an id it cannot find.
        int filesResId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
        
        int titlesResId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
        
        int descriptionsResId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        
        int trackTypesResId = intent.getIntExtra("com.galritro.songs.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        
        String filename = intent.getStringExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME");
        
        // A null filename passes this test, because comparing the empty string with null is false.
        // For example, with no FILENAME and SAVE_AFTER_EXPANDING true, the flag is true and
        // savePlaylist later rejects the null name with ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.galritro.songs.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        // This catches only a CANCEL that came before expansion starts; one that lands during
        // expand() is caught by the isCancelled test that follows.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylist.id);
          return;
        }
        else
        {
          if (currentPlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expandTask = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
              if (this.expandTask != null)
              {
                String[] files = resources.getStringArray(filesResId);
                
                String[] titles = resources.getStringArray(titlesResId);
                
                String[] descriptions = resources.getStringArray(descriptionsResId);
                
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                
                // The metadata is copied so the expanded playlist keeps the author and
                // description of the current one.
                this.expandTask.author = currentPlaylist.author;
                this.expandTask.description = currentPlaylist.description;
                newPlaylist = this.expandTask.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
        }
        // Placed before the null check, so a cancelled expansion reports CANCELLED_EXPANDING even
        // when build() still produced a playlist.
        if ((this.expandTask != null) && (this.expandTask.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (newPlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        // The status reads EXPANDED before any save starts. If a save follows, savePlaylist moves
        // it on to SAVING and then to SAVED or ERROR_SAVING.
        setStatus(PlaylistStatus.EXPANDED);
        
        // AudioService gets the expanded playlist. The broadcast below then makes newPlaylist
        // current.
        AudioService.onPlaylistExpanded(newPlaylist);
        
        broadcastPlaylistExpanded(newPlaylist);
        // The save runs after the expanded broadcast, so listeners get PLAYLIST_EXPANDED first and
        // PLAYLIST_SAVED or ERROR after it.
        if (saveAfterExpanding) {
          savePlaylist(newPlaylist, filename);
        }
      }
    }
    else if ("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.SAVE".equals(action))
    {
      // SAVE takes whatever playlist is current when the intent is handled, not when it was sent.
      setStatus(PlaylistStatus.SAVING);
      
      savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME"));
    }
  }
  
  /**
   * Every status change goes through here, so the field and the stored copy read by getStatus stay
   * equal.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    storeStatus("STATUS", status);
  }
  
  private void storeStatus(String name, PlaylistStatus status)
  {
    // Shares this preferences name and the STATUS key with getStatus.
    SharedPreferences prefs = getSharedPreferences("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager", Context.MODE_PRIVATE);
    
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(name, status.name());
        
        // commit writes synchronously and blocks. Every caller of setStatus runs on the worker
        // thread, so the main thread is not held.
        editor.commit();
      }
    }
  }
  
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.playlistFileTask = new Playlist.PlaylistFile();
    if (this.playlistFileTask == null) {
      return null;
    }
    try
    {
      // The start time is taken before the load, so age is measured from when the request began,
      // not from when reading finished.
      long startTime = System.currentTimeMillis();
      this.playlistFileTask.load(this, filename);
      // A cancelled or failed task returns null without changing the status.
      if ((this.playlistFileTask.isCancelled()) || (this.playlistFileTask.hasFailed())) {
        return null;
      }
      long age = startTime - this.playlistFileTask.timestamp;
      // A maxAgeMillis of 0 or below skips this check. Otherwise a timestamp in the future
      // (negative age) or one older than the limit counts as stale. With the one-day default of
      // 86,400,000 ms, a file saved 36 hours earlier has an age of 129,600,000 and returns null
      // with STALE.
      if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
      {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      }
      playlist = this.playlistFileTask.toPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      
      // AudioService hears only about fresh playlists; stale, missing or failed loads never reach
      // it.
      AudioService.onPlaylistLoaded(playlist);
      
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught first to get its
      // own NOT_FOUND status.
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // Rejects a null playlist or a null or empty filename before any file work, setting
    // ERROR_SAVING and sending an error broadcast.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Storing the save in the shared task field lets a CANCEL reach it, while onDestroy leaves it
    // alone as long as the status is SAVING.
    this.playlistFileTask = new Playlist.PlaylistFile(playlist);
    if (this.playlistFileTask == null) {
      return;
    }
    try
    {
      this.playlistFileTask.save(this, filename);
      
      setStatus(PlaylistStatus.SAVED);
      
      broadcastPlaylistSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  private void broadcastPlaylistLoaded(String filename, Playlist playlist)
  {
    if (playlist == null) {
      return;
    }
    Intent intent = new Intent();
    intent.setAction("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    // currentPlaylist already holds this playlist when the intent is sent, so a receiver that
    // calls getCurrentPlaylist gets it; the intent itself carries only the id.
    currentPlaylist = playlist;
    
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", filename);
    
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
    
    this.broadcaster.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistNotLoaded(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.STATUS", this.status.name());
    
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", filename);
    
    this.broadcaster.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistExpanded(Playlist playlist)
  {
    if (playlist == null) {
      return;
    }
    Intent intent = new Intent();
    intent.setAction("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    // As with a load, this makes the expanded playlist the one that later EXPAND and SAVE requests
    // work on.
    currentPlaylist = playlist;
    
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
    
    this.broadcaster.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", filename);
    
    this.broadcaster.sendBroadcast(intent);
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.broadcast.ERROR");
    
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    
    // Always carries the status name. Filename and id are added only when non-null, so receivers
    // must treat both as optional.
    intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.galritro.songs.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(intent);
  }
  
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = context.getSharedPreferences("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager", Context.MODE_PRIVATE);
    
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      // The stored string always comes from a constant's name() in storeStatus; valueOf throws
      // IllegalArgumentException on any other value.
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  static boolean isLoading(ContextWrapper context)
  {
    boolean isLoading = false;
    
    PlaylistStatus status = getStatus(context);
    // EXPANDING counts as loading here and also as saving in isSaving.
    if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
      isLoading = true;
    }
    return isLoading;
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    boolean isExpanding = false;
    
    PlaylistStatus status = getStatus(context);
    if (status == PlaylistStatus.EXPANDING) {
      isExpanding = true;
    }
    return isExpanding;
  }
  
  static boolean isSaving(ContextWrapper context)
  {
    boolean isSaving = false;
    
    PlaylistStatus status = getStatus(context);
    if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
      isSaving = true;
    }
    return isSaving;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  public static String getActionPrefix()
  {
    // Matches the start of the action and broadcast strings above, trailing dot included, but not
    // the extra keys.
    return "com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.";
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so it can flag work the worker is busy
    // with. The CANCEL intent is still passed to super.onStartCommand and queued, but
    // onHandleIntent has no branch for it.
    if ((intent != null) && ("com.galritro.songs.amardig.Audioplayer_1588855480_b60332449c.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFileTask != null) {
        this.playlistFileTask.state = Playlist.PlaylistFile.TaskState.CANCELLED;
      }
      if (this.expandTask != null) {
        this.expandTask.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
