/*
 * Keeps a static registry of AudioCacheMap instances keyed by cache file name, plus one current
 * map that all item queries, downloads and deletions act on. Loading, saving and downloading run
 * in other services (AudioCacheLoader, AudioCacheSaver, FileDownloader and AudioCacheUpdater),
 * each started by an intent. Their results come back as local broadcasts to the inner receivers,
 * which update the current map and relay AudioCache broadcasts to listeners in the app.
 * loadingFileName and savingFileName hold the file of the load or save this service is waiting on,
 * so a repeated request for that same file is not started again. activeDownloads counts the
 * downloads started here, and the service stays in the foreground with a progress notification
 * until the count drops back to zero; at that point any unsaved changes are saved.
 */
package com.galritro.songs.amardig;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Maintains one or more AudioCacheMaps
 * Coordinates loading and saving of the data
 * Downloads files
 */
public class AudioCacheService extends Service implements AudioCacheApi
{
	/**
	 * Size given to every AudioCacheMap this class creates: in switchCache, in onCreate and in the
	 * currentCache field initializer.
	 */
	static int getDefaultCacheSize(){
		return 1024;
	}

    ///////////////////////
    /// Module Variables
    ///////////////////////

    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Name of the file the current map belongs to. switchFile treats empty as "no file yet": it
     * keeps the existing map under the new name instead of saving it first. A plain LOADED reply
     * is applied only when its name equals this field.
     */
    private String currentFileName = "";
    /**
     * File of the load this service is waiting on. startLoader skips a request equal to it.
     * onCreate sets it to empty, and it is cleared again when the matching reply arrives.
     */
    private String loadingFileName;
    /**
     * File of the save this service is waiting on. The saver receiver ignores replies for any
     * other name, and startSaver will not start a second save of the same file until a reply
     * clears this field.
     */
    private String savingFileName;
    /**
     * A file queued to load once the running save ends. The saver receiver starts its load after a
     * SAVED, CANCELLED or ERROR reply for savingFileName, then clears this field.
     */
    private String pendingFileName = "";
    LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    private  NotificationCompat.Builder notificationBuilder;
    private  Set<String> pendingDownloads;
    /**
     * Incremented each time download starts the foreground notification. It is decremented on each
     * finished, cancelled or failed download counted as this service's, and clamped at zero. When
     * it reaches zero, saveIfChanged runs and stopForeground removes the notification.
     */
    private int activeDownloads;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * When non-null, it is told of each status change after the STATUS_CHANGE broadcast has been
	 * sent.
	 */
	private AudioCacheApi.CacheStatusListener externalListener;
	private long lastSavedTime;
	private long savingStartTime;
	/**
	 * Set to System.currentTimeMillis by the status listener, after a plain LOADED reply and after
	 * a successful merge.
	 */
	private long lastChangeTime;

    ///////////////////////
    /// Module Methods
    ///////////////////////

    /// Static Interface

	private void createNotificationChannel()
	{
		// The user-visible name of the channel.
		CharSequence name = getString(R.string.audio_manager_notification_channel);
		// Low importance means no sound is played for the download notification.
		int importance = NotificationManager.IMPORTANCE_LOW;

		// The id "audio_cache" must match the channel id passed to the NotificationCompat.Builder
		// in getNotificationBuilder. On Android O and later, a notification is shown only through
		// an existing channel.
		NotificationChannel notificationChannel = new NotificationChannel(
				"audio_cache", name, importance
		);

		// The notification is hidden on the lock screen and shows no badge, lights or vibration.
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		notificationChannel.setShowBadge(false);
		notificationChannel.enableLights(false);
		notificationChannel.enableVibration(false);
		// NotificationChannel needs API 26, which is why onCreate calls this method only on
		// Android O and later.
		notificationManager.createNotificationChannel(notificationChannel);
	}
	/**
	 * Counts one download and moves the service into the foreground under a fixed notification id.
	 * The PROGRESS handler later posts to that same id, so its updates replace this notification
	 * in place.
	 */
	private void startForegroundNotification(Notification notification)
	{
		activeDownloads += 1;
		final int notificationId = R.id.audio_download_notification;
		startForeground(notificationId, notification);
	}
	/**
	 * Registers cache under fileName, or removes the entry when cache is null; null or empty names
	 * are ignored. The map is static and created lazily, so it stays null until the first named
	 * put, and entries can outlive one service instance. ConcurrentHashMap rejects null values,
	 * hence the remove branch.
	 */
	static public void putCache(String fileName, AudioCacheMap cache)
	{
		if(fileName != null && fileName.length() > 0){
			if (cacheMaps == null) {
				cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
			}
			if (cacheMaps != null) {
				if (cache != null) {
					cacheMaps.put(fileName, cache);
				} else {
					cacheMaps.remove(fileName);
				}
			}
		}
	}
	/**
	 * Returns null for a null or empty name, before any map was registered, or when nothing is
	 * registered under that name.
	 */
	static public AudioCacheMap getCache(String fileName)
	{
		AudioCacheMap cache = null;

		if (fileName != null && fileName.length() > 0) {
			if (cacheMaps != null) {
				cache = cacheMaps.get(fileName);
			}
		}

		return cache;
	}
    /**
     * Records in the private "AudioCacheService" preferences that fileName should not be requested
     * for merging again. loadAndMerge reads the same "notfound_" key and skips such files. apply
     * writes the value in the background.
     */
    private static void markNotFound(Context context, String fileName) {
    	if (fileName != null && fileName.length() > 0) {
			SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null) {

				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putBoolean("notfound_" + fileName, true);
					editor.apply();
				}
			}
		}
	}
	///////////////////////
	/// Internal Methods
	///////////////////////
	private void startSaver(String fileName, AudioCacheMap cache)
	{
		// Null or empty names and a null map start nothing.
		if(fileName != null && fileName.length() > 0){
			if(cache != null) {
				// A file that is already being saved is skipped. A new save of it can start only
				// after the saver's reply clears savingFileName.
				if(! fileName.equals(savingFileName)){
					Intent intent = new Intent(this, AudioCacheSaver.class);
					// The intent carries only the file name, not the map, so the map is registered
					// under that name before the saver starts.
					putCache(fileName, cache); // save in memory
					intent.putExtra("com.example.songs.amardig.extra.FILENAME", fileName); // save on disk
					savingFileName = fileName;
					savingStartTime = System.currentTimeMillis();
					// startForegroundService lets the saver start while the app is in the
					// background on Android O and later. The started service must then call
					// startForeground itself.
					ContextCompat.startForegroundService(this, intent);
				}
			}
		}
	}
	/**
	 * When no map is registered for fileName, an empty one is registered and made current right
	 * away (on the first switch, saveOldCache, the unnamed map itself, with its entries), and the
	 * loader is started. The LOADED broadcast then calls back here with saveOldCache
	 * true. If a different instance is registered by then, the interim entries are merged into it.
	 */
	private void switchCache(String fileName, boolean saveOldCache)
	{
		AudioCacheMap cache = getCache(fileName);
		if(cache == null){
			// With saveOldCache false, a fresh empty map replaces the current one. This way
			// switchFile does not carry the previous file's items into the new file; those items
			// stay in cacheMaps under the old name.
			if(! saveOldCache || currentCache == null) {
				currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
			}
			currentCache.statusListener = statusListener;
			// Registered before the load starts, so item calls and the loader's LOADED reply both
			// find a map under fileName.
			putCache(fileName, currentCache);
			startLoader(fileName);
		} else {
			// Listeners are attached again because a map taken from cacheMaps may have had them
			// set to null in onDestroy.
			cache.deleteListener = deleteListener;
			cache.statusListener = statusListener;
			if(saveOldCache && currentCache != null && cache != currentCache) {
				// transfer contents of the old cache
				cache.merge(currentCache);
			}
			currentCache = cache;
		}
		// Set last, once the map is in place, because the LOADED receiver acts only when the
		// reply's file equals currentFileName.
		currentFileName = fileName;
	}
	private void saveCache(String fileName)
	{
		// Writes the current map under fileName, whatever file that map was loaded from.
		startSaver(fileName, currentCache);
	}
	/**
	 * Called when the last active download ends and in onDestroy.
	 */
	private void saveIfChanged() {
		if (hasUnsavedChanges()) {
			saveCache(currentFileName);
		}
	}
	/**
	 * True only for URIs recorded by download or by a DOWNLOADING broadcast and not yet removed by
	 * a reply. A null set or a null URI counts as not downloading.
	 */
	boolean isDownloading(String fromUri)
	{
		return pendingDownloads != null && fromUri != null
				&& pendingDownloads.contains(fromUri);
	}
	private void addPendingDownload(String uri)
	{
		if (pendingDownloads == null) {
			// The set goes back to null whenever a receiver empties it, so null means no pending
			// downloads.
			pendingDownloads = new ArraySet<String>();
		}
		pendingDownloads.add(uri);
	}
	private boolean hasUnsavedChanges()
    {
        // Both stamps start at 0, so a fresh service has nothing to save. lastChangeTime is bumped
        // by status changes and loads. lastSavedTime moves only when a SAVED broadcast matches
        // savingFileName, and then to the time that save started, since the saver reads the map
        // later and a change made while it runs may not be in the file.
        return lastChangeTime > lastSavedTime;
    }
	/**
	 * Starts AudioCacheLoader for fileName unless that file is the load already being waited on;
	 * empty names are ignored. Unlike loadAndMerge, this intent carries no MERGE_AND_DELETE flag.
	 */
	final void startLoader(String fileName)
	{
		if(fileName != null && fileName.length() > 0){
			if(! fileName.equals(loadingFileName)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.example.songs.amardig.extra.FILENAME", fileName);
				loadingFileName = fileName;
				startService(intent);

				// Starting the load here fulfils a queued request for the same file. The queue is
				// cleared so the saver receiver does not load it a second time.
				if (fileName.equals(pendingFileName)) {
					// already pending
					pendingFileName = "";
				}
			}
		}
	}



	/**
	 * Built once and reused by the foreground start and by every PROGRESS update. Settings such as
	 * progress stay on the builder from one call to the next, and download resets only the content
	 * text.
	 */
	private NotificationCompat.Builder getNotificationBuilder()
    {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(
					getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")// disable ticker
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}

        return notificationBuilder;
    }


	/**
	 * This setter and the three below act only on the current map. They do nothing while no map
	 * exists, which is the case after onDestroy.
	 */
	public void setItemSize(String key, int size)
	{
		if (currentCache != null) {
			currentCache.setSize(key, size);
		}
	}
	public void updateItemProgress(String key, int progress, CacheItem.DownloadStatus status)
	{
		if (currentCache != null) {
			currentCache.updateProgress(key, progress, status);
		}
	}
	public void setItemStatus(String key, CacheItem.DownloadStatus status)
	{
		if (currentCache != null) {
			currentCache.setStatus(key, status);
		}
	}
	public void setItemAvailable(String key, boolean available)
	{
		if (currentCache != null) {
			currentCache.setDownloaded(key, available);
		}
	}
	/**
	 * Returns true when the URI is already downloading, its file is already on disk, or a download
	 * was started. Returns false for a null or empty URI, a missing current map, or no network. An
	 * item marked downloaded whose file has vanished falls through to a fresh download.
	 */
	public boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
	{
		boolean result = false;
		
		// Runs before the other checks; isDownloading itself handles a null URI.
		if(isDownloading(uri)){
			// already downloading
			return true;
		}

		if (currentCache != null) {
			if (uri != null && uri.length() > 0) {
				Intent intent;
				// overwrite true skips this cache check, so the file is always downloaded again.
				if (!overwrite && currentCache.isDownloaded(uri)) {
					String to_path = currentCache.getFilePath(uri);
					File file = new File(to_path);
					boolean item_exists = file.exists();
					// Reported with ALREADY_IN_CACHE instead of DOWNLOADED, and no foreground
					// notification is started.
					if (item_exists) {
						// already downloaded
						currentCache.setStatus(uri, CacheItem.DownloadStatus.READY);
						broadcastAlreadyInCache(uri, to_path);
						return true;
					}
				}

				// initiating download
				if (ConnectivityUtils.isConnected()) {
					currentCache.setStatus(uri, CacheItem.DownloadStatus.QUEUED);
					// Set to_path
					String cacheDir = currentCache.getDirectory();
					// Creates the cache directory before the downloader writes into it.
					new File(cacheDir).mkdirs();
					// create filename for downloading
					String tempFileName = currentCache.createFileName(uri);
					// The new file name is stored in the map before the intent is built, because
					// TO_PATH is read back through getFilePath.
					currentCache.setFileName(uri, tempFileName);
					intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
					intent.putExtra("com.example.songs.amardig.extra.TO_PATH", currentCache.getFilePath(uri));
					intent.putExtra("com.example.songs.amardig.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.example.songs.amardig.extra.AUTOPLAY", autoplay);
					// Lets FileDownloaderReceiver tell whether a reply belongs to the current map
					// or to one switched away from in the meantime.
					intent.putExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME", currentFileName);
					intent.putExtra("com.example.songs.amardig.extra.TIMESTAMP", System.currentTimeMillis());
					if(autoplayIntent != null) {
						intent.putExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT", autoplayIntent);
					}
					intent.putExtra("com.example.songs.amardig.extra.OVERWRITE", false);
					// Force downloader to consider text/html as not acceptable
					ArrayList<String> unacceptableTypes = new ArrayList<>();
					unacceptableTypes.add("text/html");
					intent.putStringArrayListExtra("com.example.songs.amardig.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);

					// activeDownloads is counted here, before the downloader starts. Each
					// completion, cancellation or error reply for this URI then decrements it.
					startForegroundNotification(
							getNotificationBuilder().setContentText("").build());
					startService(intent);
					// Once recorded, further download calls for this URI return true at once, and
					// the receivers count its replies as this service's.
					addPendingDownload(uri);
					result = true;
				}
			}
		}
		return result;
	}
	public String getCachePath()
	{
		String path = "";

		if (currentCache != null) {
			path = currentCache.getDirectory();
		}

		return path;
	}
	public boolean downloadItem(String uri)
	{
    	// Downloads without overwrite or autoplay. An item already on disk is reported with
    	// ALREADY_IN_CACHE instead.
    	return download(uri, false, false, null);
	}
	/**
	 * Sends CANCEL to FileDownloader only for items that are QUEUED or DOWNLOADING. All
	 * bookkeeping waits for the downloader's CANCELLED broadcast.
	 */
	public void cancelDownload(String uri)
	{
		if(currentCache != null) {
			if (uri != null && uri.length() > 0) {
				CacheItem.DownloadStatus status = currentCache.getStatus(uri);
				if (status == CacheItem.DownloadStatus.QUEUED
						|| status == CacheItem.DownloadStatus.DOWNLOADING) {
					Intent intent = new Intent("com.example.songs.amardig.FileDownloader.action.CANCEL", null,
							getApplicationContext(), FileDownloader.class)
							.putExtra("com.example.songs.amardig.extra.FROM_URI", uri)
							.putExtra("com.example.songs.amardig.extra.TIMESTAMP", System.currentTimeMillis())
							.putExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME", currentFileName);

					startService(intent);
				}
			}
		}
	}
	/**
	 * Returns true whenever the item was marked downloaded, even if the later deletion fails; the
	 * outcome arrives as a DELETED or ERROR broadcast. Items that are not downloaded return false
	 * and nothing changes.
	 */
	public boolean deleteItem(final String uri)
	{
		boolean result = false;

		if (currentCache != null) {
			if (uri != null && uri.length() > 0) {
				boolean is_downloaded = currentCache.isDownloaded(uri);
				if (is_downloaded) {
					String to_path = currentCache.getFilePath(uri);
					if (to_path != null && to_path.length() > 0) {
						File file = new File(to_path);
						boolean file_exists = file.exists();
 						if (file_exists) {
							final String path = to_path;
							// The file is removed on a FileDeleteTask, and the entry is updated
							// only in its callback. Until deletion succeeds, the item stays marked
							// downloaded.
							FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.TaskCallback() {
								@Override
								public void onComplete(boolean success) {
									if (success) {
										currentCache.setDownloaded(uri, false);
										currentCache.setStatus(uri, CacheItem.DownloadStatus.READY);
										broadcastDeleted(uri, path);
									} else {
										broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
									}
								}
							});
							deleteTask.execute(to_path);
						} else {
							// A file that is already gone just resets the entry to READY, without
							// a DELETED broadcast.
							currentCache.setDownloaded(uri, false);
							currentCache.setStatus(uri, CacheItem.DownloadStatus.READY);
						}
					}

					result = true;
				}
			}
		}

		return result;
	}
	public CacheItem getItem(String uri)
	{
		CacheItem item;
		if(currentCache != null){
			item = currentCache.getItem(uri);
		} else {
			// CacheItem.empty() is returned instead of null when no map exists.
			item = CacheItem.empty();
		}
		return item;
	}
    ///////////////////////////
    /// Implemented Interface
    ///////////////////////////

    // Overriden "Service" Methods

    @Override
    public void onCreate() {
        super.onCreate();
        // broadcastManager must be set before any receiver is registered and before any broadcast
        // helper runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        ConnectivityUtils.setContext(getApplicationContext());
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
		}
		// Ensures a usable map that is not the shared EMPTY instance before any request arrives.
		if(currentCache == null || currentCache == AudioCacheMap.EMPTY){
			currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
		}
		// Fields initialize in declaration order, and the currentCache initializer runs before
		// statusListener is assigned. The listener is therefore attached here.
		currentCache.statusListener = statusListener;
		{	// Create file downloader broadcast receiver
			// Each receiver is registered only while its field is null. onDestroy unregisters them
			// and sets the fields back to null.
			if (downloaderReceiver == null) {
				IntentFilter statusIntentFilter = new IntentFilter(
						"com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADED");
				statusIntentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADING");
				statusIntentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.PROGRESS");
				statusIntentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.CANCELLED");
				statusIntentFilter.addAction("com.example.songs.amardig.FileDownloader.broadcast.ERROR");
				// Every broadcast built in this class carries CATEGORY_DEFAULT, and an intent's
				// categories must all appear in the filter for it to match.
				statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				downloaderReceiver = new FileDownloaderReceiver();
				if (downloaderReceiver != null) {
					broadcastManager.registerReceiver(downloaderReceiver,
							statusIntentFilter);
				}
			}
		}
		{	// Create saver broadcast receiver
			if (saverReceiver == null) {
				IntentFilter statusIntentFilter = new IntentFilter(
						"com.example.songs.amardig.AudioCacheSaver.broadcast.SAVED");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheSaver.broadcast.CANCELLED");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheSaver.broadcast.ERROR");
				statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				saverReceiver = new AudioCacheSaverReceiver();
				if (saverReceiver != null) {
					broadcastManager.registerReceiver(saverReceiver,
							statusIntentFilter);
					// Cleared at registration, so no save counts as in progress.
					savingFileName = "";
				}
			}
		}
		{	// Create loader broadcast receiver
			if (loaderReceiver == null) {
				IntentFilter statusIntentFilter = new IntentFilter(
						"com.example.songs.amardig.AudioCacheLoader.broadcast.LOADED");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheLoader.broadcast.CANCELLED");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheLoader.broadcast.ERROR");
				statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				loaderReceiver = new AudioCacheLoaderReceiver();
				if (loaderReceiver != null) {
					broadcastManager.registerReceiver(loaderReceiver,
							statusIntentFilter);

					// Cleared at registration, so the first startLoader call for any file goes
					// through.
					loadingFileName = "";
				}
			}
		}
		{	// Create caches updater broadcast receiver
			// AudioCacheUpdater is started from the DOWNLOADED branch of FileDownloaderReceiver
			// for downloads whose map is not the current one.
			if (updaterReceiver == null) {
				IntentFilter statusIntentFilter = new IntentFilter(
						"com.example.songs.amardig.AudioCacheUpdater.broadcast.SAVED");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheUpdater.broadcast.CANCELLED");
				statusIntentFilter.addAction("com.example.songs.amardig.AudioCacheUpdater.broadcast.ERROR");
				statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				updaterReceiver = new AudioCacheUpdaterReceiver();
				if (updaterReceiver != null) {
					broadcastManager.registerReceiver(updaterReceiver,
							statusIntentFilter);
				}
			}
		}
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
    	// START and SET_ITEM do nothing beyond making sure the service is running.
    	String action = intent.getAction();
		if(action.equals("com.example.songs.amardig.AudioCache.action.START")){
			// nothing to do
		} else if(action.equals("com.example.songs.amardig.AudioCache.action.SAVE_CACHE")){
			String fileName = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
			// A missing or empty name falls back to the current file. If that is empty too,
			// startSaver ignores the request.
			if(fileName == null || fileName.length() == 0){
				// no filename given. Use current file name
				if(currentFileName != null && currentFileName.length() > 0){
					fileName = currentFileName;
				}
			}
			boolean only_if_changed = intent.getBooleanExtra(
					"com.example.songs.amardig.extra.ONLY_IF_CHANGED", false);
			// ONLY_IF_CHANGED false forces a save; true saves only when hasUnsavedChanges reports
			// a change.
			if(! only_if_changed || hasUnsavedChanges()){
				saveCache(fileName);
			}
		} else if(action.equals("com.example.songs.amardig.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				// no filename given. Use current file name
				if (currentFileName != null && currentFileName.length() > 0) {
					fileName = currentFileName;
				}
			}
			// startLoader ignores empty names and a file whose load is already awaited. Its LOADED
			// reply is applied only if the name still equals currentFileName.
			startLoader(fileName);
		} else if(action.equals("com.example.songs.amardig.AudioCache.action.SET_ITEM")){
			// nothing to do
		} else if(action.equals("com.example.songs.amardig.AudioCache.action.DOWNLOAD")){
			String from_uri;
			boolean overwrite;
			boolean autoplay;
			from_uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
			overwrite = intent.getBooleanExtra("com.example.songs.amardig.extra.OVERWRITE", false);
			autoplay = intent.getBooleanExtra("com.example.songs.amardig.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT");

			// Follows the same result rules as download; the return value is dropped here.
			download(from_uri, overwrite, autoplay, autoplayIntent);
		} else if(action.equals("com.example.songs.amardig.AudioCache.action.DELETE")){
			String uri;
			uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
			deleteItem(uri);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}
    @Override
    public void onDestroy() {
        // Unregister intent reception
		if (downloaderReceiver != null) {
			// The receivers are unregistered first. Replies to the save requested below, and to
			// any load still running, therefore never reach this instance.
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null){
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if(loaderReceiver != null){
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		// Because the saver receiver is already gone, this save's SAVED reply is not seen and
		// lastSavedTime does not move.
		saveIfChanged();
		if(currentCache != null) {
			// Listeners are detached because the map may stay in the static cacheMaps after this
			// service ends. switchCache attaches them again when the map is reused.
			currentCache.statusListener = null;
			currentCache.deleteListener = null;
		}
		currentCache = null;
        super.onDestroy();
    }

	@Override
	public void onLowMemory() {
    	super.onLowMemory();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this instance.
		return new ServiceBinder<AudioCacheService>(this);
	}
	/**
	 * Returning true asks the system to call onRebind when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbound with unbindService()
		return true;
	}
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Acts only on replies for savingFileName; all three outcomes clear it and then start any load
	 * queued in pendingFileName. Only SAVED moves lastSavedTime, so after a cancelled or failed
	 * save the changes still count as unsaved.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.example.songs.amardig.AudioCacheSaver.broadcast.SAVED"
					.equals(action)){
				String fileName = intent
						.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				if(fileName != null
						&& fileName.equals(savingFileName)) {
					lastSavedTime = savingStartTime;
					broadcastSaved(fileName);
					savingFileName = "";
					if(pendingFileName != null
							&& pendingFileName.length() > 0) {
						startLoader(pendingFileName);
						pendingFileName = "";
					}
				}

			} else if("com.example.songs.amardig.AudioCacheSaver.broadcast.CANCELLED"
					.equals(action)){
				String fileName;

				fileName = intent
						.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				if(fileName != null
						&& fileName.equals(savingFileName)) {
					broadcastCancelled(fileName);
					savingFileName = "";
					if(pendingFileName != null
							&& pendingFileName.length() > 0) {
						startLoader(pendingFileName);
						pendingFileName = "";
					}
				}
			} else if ("com.example.songs.amardig.AudioCacheSaver.broadcast.ERROR"
					.equals(action)) {
				String filename;

				filename = intent
						.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				if(filename != null
						&& filename.equals(savingFileName)) {
					broadcastError();
					savingFileName = "";
					if(pendingFileName != null
							&& pendingFileName.length() > 0) {
						startLoader(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}
	
	/**
	 * Handles two kinds of load reply. MERGE_AND_DELETE replies come from loadAndMerge and fold
	 * another file's map into the current one. Plain replies complete a load started by
	 * startLoader or switchCache.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			String fileName;
			if ("com.example.songs.amardig.AudioCacheLoader.broadcast.LOADED"
					.equals(action)){
				fileName = intent
						.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				if(fileName != null && fileName.length() > 0){
					boolean merge_and_delete = intent.getBooleanExtra(
							"com.example.songs.amardig.extra.MERGE_AND_DELETE", false);
					if(merge_and_delete){
						boolean merged = false;
						if (fileName != null && fileName.length() > 0) {
							// Avoid merging and erasing the current cache
							if (!fileName.equals(currentFileName)) {
								// Only a map already registered under fileName is merged.
								// Otherwise merged stays false and no LOADED is broadcast.
								AudioCacheMap cache = getCache(fileName);
								if (cache != null) {
									if (cache != null) {
										cache.deleteListener = deleteListener;
										cache.statusListener = statusListener;
										// The loaded map takes in the current map's items and then
										// becomes the current map.
										if (cache != currentCache && currentCache != null) {
											// transfer contents of the old cache
											cache.merge(currentCache);
										}
										currentCache = cache;
									}
									// Registered again under the current file name, so the current
									// file now owns the merged map.
									putCache(currentFileName, currentCache);
									{
										// delete file
										File file = getFileStreamPath(fileName);
										final String path = file.getAbsolutePath();
										boolean exists = file.exists();
										if (exists) {
											FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.TaskCallback() {
												@Override
												public void onComplete(boolean success) {
												}
											});
											deleteTask.execute(path);
										}
									}
									merged = true;
									// Marking the file not found keeps loadAndMerge from
									// requesting it again.
									markNotFound(AudioCacheService.this, fileName);
									if (fileName != null && fileName.length() > 0) {
										if (cacheMaps != null) {
											// Removing the old name stops cacheMaps from holding
											// the merged map under two names.
											cacheMaps.remove(fileName);
										}
									}
								}
							}
						}
						if(merged) {
							// Merged items count as unsaved changes, so the next saveIfChanged
							// writes them into the current file.
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(fileName);
						}
					} else if(fileName.equals(currentFileName)) {
						// Makes the loaded map current and attaches the service's listeners to it.
						switchCache(fileName, true);
						if (fileName.equals(pendingFileName)) {
							pendingFileName = "";
						}
						lastChangeTime = System.currentTimeMillis();

						broadcastLoaded(fileName);
						// Cleared after the broadcast, so a later startLoader call for this file
						// is no longer skipped.
						loadingFileName = "";
					}
				}

			} else if("com.example.songs.amardig.AudioCacheLoader.broadcast.CANCELLED"
					.equals(action)){
				fileName = intent
						.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				if(fileName != null && fileName.equals(loadingFileName)) {
					broadcastCancelled(fileName);
					loadingFileName = "";
				}
			} else if ("com.example.songs.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND"
					.equals(action)) {
				fileName = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				boolean merge_and_delete = intent.getBooleanExtra(
						"com.example.songs.amardig.extra.MERGE_AND_DELETE", false);
				if (merge_and_delete) {
					// A missing merge source is remembered so it is not requested again, and no
					// error is broadcast.
					markNotFound(AudioCacheService.this, fileName);
				} else {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			} else if ("com.example.songs.amardig.AudioCacheLoader.broadcast.ERROR"
					.equals(action)) {
				fileName = intent.getStringExtra("com.example.songs.amardig.extra.FILENAME");
				boolean merge_and_delete = intent.getBooleanExtra(
						"com.example.songs.amardig.extra.MERGE_AND_DELETE", false);
				// A failed merge load is dropped without a broadcast and is not marked, so a later
				// loadAndMerge call tries again.
				if (merge_and_delete) {
				} else {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Receives the replies to AudioCacheUpdater requests, which carry the URI under KEY and the
	 * file path under PATH.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction(), uri;
			PendingIntent autoplayIntent;
			boolean autoplay;
			if ("com.example.songs.amardig.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				uri = intent.getStringExtra("com.example.songs.amardig.extra.KEY");
				if(uri != null && uri.length() > 0){
					String path;
					path = intent.getStringExtra("com.example.songs.amardig.extra.PATH");

					autoplay = intent.getBooleanExtra(
							"com.example.songs.amardig.extra.AUTOPLAY", false);
					if (autoplay) {
						autoplayIntent = intent.getParcelableExtra("com.example.songs.amardig.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								// A cancelled PendingIntent is ignored; nothing else depends on
								// the send succeeding.
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException ex) {
							}
						}
					}
					
					if (isDownloading(uri)) {
						if(pendingDownloads!= null){
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						// this caching service is trying to download and save it
						broadcastDownloaded(uri, path);
						// Only downloads counted by this service decrement activeDownloads. At
						// zero, the download status is saved and the notification removed.
						activeDownloads -= 1;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged(); // save download status
							stopForeground(true);
						}
					} 
					else {
						// an external entity is downloading the file
					
						// mark downloaded
						broadcastDownloaded(uri, path);
					}
				}
			} else if("com.example.songs.amardig.AudioCacheUpdater.broadcast.CANCELLED".equals(action)){
				// Same bookkeeping as in SAVED, but nothing is broadcast to listeners.
				uri = intent.getStringExtra("com.example.songs.amardig.extra.KEY");
				if(uri != null && uri.length() > 0){
					if(isDownloading(uri)){
						if(pendingDownloads!= null){
							pendingDownloads.remove(uri);
							if(pendingDownloads.isEmpty()){
								pendingDownloads = null;
							}
						}
						activeDownloads -= 1;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			} else if("com.example.songs.amardig.AudioCacheUpdater.broadcast.ERROR".equals(action)){
				// Same bookkeeping as in CANCELLED; no error is relayed.
				uri = intent.getStringExtra("com.example.songs.amardig.extra.KEY");
				if(uri != null && uri.length() > 0){
					if(isDownloading(uri)){
						if(pendingDownloads!= null){
							pendingDownloads.remove(uri);
							if(pendingDownloads.isEmpty()){
								pendingDownloads = null;
							}
						}
						activeDownloads -= 1;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	/*
	 * FileDownloader has saved (or failed to save) (or cancelled) the file
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Gets data from the incoming Intent
			String action = intent.getAction(), fileName;
			boolean isCurrentCache;

			// isCurrentCache tells whether the reply's map is the current one. Replies for another
			// map are still applied here when the current map contains the URI.
			fileName = intent.getStringExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME");
			isCurrentCache = (fileName != null && fileName.equals(currentFileName));
			if ("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri, path;
				uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
				if(uri != null && uri.length() > 0
						&& (isCurrentCache || currentCache.contains(uri))){
					path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
					currentCache.setStatus(uri, CacheItem.DownloadStatus.DOWNLOADING);
					// A download reported as started is recorded, so later download calls for this
					// URI return true at once.
					addPendingDownload(uri);
					broadcastDownloading(uri, path);
				}
			} 
			if ("com.example.songs.amardig.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri, path;
				boolean autoplay;
				uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
				if(uri != null && uri.length() > 0) {
					if (isCurrentCache || currentCache.contains(uri)) {
						path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
						currentCache.setDownloaded(uri, true);
						currentCache.setStatus(uri, CacheItem.DownloadStatus.DOWNLOADED);
						autoplay = intent.getBooleanExtra(
								"com.example.songs.amardig.extra.AUTOPLAY", false);

						if (autoplay) {
							PendingIntent autoplayIntent = intent.getParcelableExtra(
									"com.example.songs.amardig.extra.AUTOPLAY_INTENT");
							if (autoplayIntent != null) {
								try {
									autoplayIntent.send();
								} catch (PendingIntent.CanceledException ex) {
								}
							}
						}
						// Read before the URI is removed from pendingDownloads, because
						// isDownloading looks in that set.
						boolean thisDownloaderIsDownloading = isCurrentCache || isDownloading(uri);
						if (pendingDownloads != null) {
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						broadcastDownloaded(uri, path);
						if(thisDownloaderIsDownloading) {
							activeDownloads -= 1;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
					// For a map other than the current one, the record goes to AudioCacheUpdater
					// with all of the downloader's extras plus the cache file name, KEY and PATH.
					// This also happens when the current map contained the URI and was updated
					// above.
					if(! isCurrentCache ) {
						path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
						if(fileName != null && !fileName.isEmpty()
								&& uri != null && !uri.isEmpty()
								&& path != null && !path.isEmpty()
								) {
							Intent updaterIntent
									= new Intent("com.example.songs.amardig.AudioCacheUpdater.action.SET_DOWNLOADED", null,
									getApplicationContext(), AudioCacheUpdater.class);

							if (intent != null) {
								updaterIntent.putExtras(intent.getExtras());
							}
							updaterIntent.putExtra("com.example.songs.amardig.extra.AUDIO_CACHE_FILENAME", fileName);
							updaterIntent.putExtra("com.example.songs.amardig.extra.KEY", uri);
							updaterIntent.putExtra("com.example.songs.amardig.extra.PATH", path);

							// Started as a foreground service, so the updater can run while the
							// app is in the background on Android O and later.
							ContextCompat.startForegroundService(
									AudioCacheService.this, updaterIntent);
						}
					}
				}
			} 
			else if ("com.example.songs.amardig.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri;
				uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
				if(uri != null && uri.length() > 0
						&& (isCurrentCache || currentCache.contains(uri))){
					long bytes = intent.getLongExtra("com.example.songs.amardig.extra.PROGRESS_BYTES", 0);
					long total_bytes = intent.getLongExtra("com.example.songs.amardig.extra.TOTAL_BYTES", 0);
					String content_text = "", path;
					
					path = intent.getStringExtra("com.example.songs.amardig.extra.TO_PATH");
					if (path != null) {
						int p = path.lastIndexOf('/');
						if (p < 0) {
							p = path.lastIndexOf('\\');
						}
						if (p >= 0) {
							content_text = path.substring(p + 1);
						} else {
							content_text = path;
						}
					}

					Notification notification = getNotificationBuilder()
							.setContentText(content_text)
							.setProgress((int)total_bytes, (int)bytes, false)
							.build();

					// Posting with the foreground notification's id replaces that notification in
					// place.
					notificationManager.notify(
							R.id.audio_download_notification,
							notification);

				}
			}
			else if("com.example.songs.amardig.FileDownloader.broadcast.CANCELLED".equals(action)){
				String uri;
				uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
				if(uri != null && uri.length() > 0
						&& (isCurrentCache || currentCache.contains(uri))) {
					// The status is set even for a reply from another map, as long as the current
					// map contains the URI.
					currentCache.setStatus(uri, CacheItem.DownloadStatus.CANCELLED);

					if(isCurrentCache || isDownloading(uri)){
						if(pendingDownloads!= null){
							pendingDownloads.remove(uri);
							if(pendingDownloads.isEmpty()){
								pendingDownloads = null;
							}
						}
						activeDownloads -= 1;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
			else if ("com.example.songs.amardig.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri;
				uri = intent.getStringExtra("com.example.songs.amardig.extra.FROM_URI");
				if(uri != null && uri.length() > 0
						&& (isCurrentCache || currentCache.contains(uri))) {
					currentCache.setStatus(uri, CacheItem.DownloadStatus.ERROR);
					// A downloader message is relayed with the URI as FILE. Without one,
					// broadcastError sends an empty FILE.
					String message = intent.getStringExtra("com.example.songs.amardig.extra.ERROR_MESSAGE");
					if(message != null && message.length() > 0){
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.ERROR");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.example.songs.amardig.extra.ERROR_MESSAGE", message).putExtra("com.example.songs.amardig.extra.FILE", uri);

						broadcastManager.sendBroadcast(broadcastIntent);
					}
					else {
						broadcastError();
					}
					
					if(isCurrentCache || isDownloading(uri)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						activeDownloads -= 1;
						if (activeDownloads <= 0) {
							activeDownloads = 0;

							// try to save anyway
							saveIfChanged();

							stopForeground(true);
						}
					}
				}
			}
		}
	}

	@Override
	public void loadAndMerge(String fileName)
	{
		// fileName must be non-null. Files marked not found and the current file are skipped. The
		// reply is handled by the MERGE_AND_DELETE branch of AudioCacheLoaderReceiver, which
		// deletes the file after merging; loadingFileName is not involved.
		if(fileName.length() > 0)
		{
			boolean not_found = false;
			if (fileName.length() > 0) {
				SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
				if (preferences != null) {
					not_found = preferences.getBoolean("notfound_" + fileName, false);
				}
			}
			if(!not_found && !fileName.equals(currentFileName)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.example.songs.amardig.extra.FILENAME", fileName);
				intent.putExtra("com.example.songs.amardig.extra.MERGE_AND_DELETE", true);

				startService(intent);
			}
		}
	}
	/**
	 * Declared before currentCache, so that field's initializer receives a non-null delete
	 * listener.
	 */
	private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener(){
		@Override
		public void onDeleted(String uri, String path, boolean success) {
			if(success)
			{
				broadcastDeleted(uri, path);
			} else
			{
				broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
			}
		}
	};
	/**
	 * Created when the service object is constructed, before onCreate runs.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
	/**
	 * fileName must be non-null. Nothing happens when fileName is already current. With no current
	 * file yet, the existing map is kept and registered under the new name. Otherwise the old map
	 * is registered and saved under its own name, and then a registered or fresh map for fileName
	 * becomes current.
	 */
	@Override
	public void switchFile(String fileName) {
		// Close the old fileName and open the new one

		if(fileName.length() > 0) {

			// With no map at all, the old file is neither registered nor saved before the switch.
			if (currentCache != null) {
				if(fileName.equals(currentFileName)){
					return;
				}
				if (currentFileName == null || currentFileName.length() <= 0) {
					switchCache(fileName, true);
					return;
				}
				putCache(currentFileName, currentCache);
				saveCache(currentFileName);
			}
			// load by filename or create if does not exist
			switchCache(fileName, false);
		}
	}
	public boolean isItemCached(String uri) {
		if(currentCache != null) {
			return currentCache.isDownloaded(uri);
		}
		return false;
	}
	public boolean hasItem(String uri) {
		if (currentCache != null) {
			return currentCache.contains(uri);
		}
		return false;
	}
	/**
	 * This getter and the next return an empty string instead of null when no map exists.
	 */
	public String getItemFilePath(String uri) {
		if (currentCache != null) {
			return currentCache.getFilePath(uri);
		}
		return "";
	}
	public String getItemFileName(String uri) {
		if (currentCache != null) {
			return currentCache.getFileName(uri);
		}
		return "";
	}
	/**
	 * Every AudioCache broadcast goes through the LocalBroadcastManager, so only receivers inside
	 * this app's process see it.
	 */
	final void broadcastSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FILENAME", fileName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	final void broadcastLoaded(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FILENAME", fileName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	final void broadcastCancelled(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FILENAME", fileName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	final void broadcastErrorMessage(String file, String error)
    {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.ERROR_MESSAGE", error);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FILE", file);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	/**
	 * Sends a generic error with an empty FILE, for failures that have no message or URI to pass
	 * on.
	 */
	final void broadcastError() {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FILE", "");

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void broadcastAlreadyInCache(String uri, String pathName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.ALREADY_IN_CACHE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", pathName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	final void broadcastDownloading(String uri, String pathName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.DOWNLOADING");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", pathName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	final void broadcastDownloaded(String uri, String pathName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", pathName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	final void broadcastDeleted(String uri, String pathName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.example.songs.amardig.extra.TO_PATH", pathName);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Each status change marks the data as changed, which is what hasUnsavedChanges compares
	 * against. It then relays STATUS_CHANGE with the status name and the URI, and finally informs
	 * externalListener.
	 */
	private AudioCacheApi.CacheStatusListener statusListener = new AudioCacheApi.CacheStatusListener()
	{
		@Override
		public void onStatusChanged(String uri, CacheItem.DownloadStatus status)
		{
			lastChangeTime = System.currentTimeMillis();
			// relay the status change
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.example.songs.amardig.AudioCache.broadcast.STATUS_CHANGE");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.example.songs.amardig.extra.STATUS", status.name());
			broadcastIntent.putExtra("com.example.songs.amardig.extra.FILE", uri);

			broadcastManager.sendBroadcast(broadcastIntent);

			if(externalListener != null) {
				externalListener.onStatusChanged(uri, status);
			}
		}
	};
}
