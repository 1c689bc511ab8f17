/*
 * The base player screen. onCreate builds the track list, registers local receivers for playlist
 * and cache events, binds AudioCacheService and asks its PlaylistManager to load the saved
 * playlist; if none loads, it builds one from string arrays named after the screen class and has
 * it expanded and saved. Each row shows its track's cache status, redrawn on every cache
 * broadcast. A tap plays the cached copy or downloads the track with autoplay. The context menu
 * downloads, cancels, deletes or opens track info, whose tags are read on a background thread
 * under a timeout with a fallback.
 */
package com.galritro.songs.amardig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An audio player screen: lists its playlist's tracks, plays them, caches them and shows their
 * track info. The base of all the screens; a variant names its PlaylistManager, its track-info
 * helpers and the fields that fill dialog 2.
 */
public class AudioplayerActivity extends Activity {
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_LOADING_TRACK_INFO = 3;
	/** How long the tags may take before the fallback shows title and description alone. */
	static final long MEDIA_INFO_FETCH_TIMEOUT_MILLIS = 10000;
	/** A track type whose files carry no tags. */
	static final String UNTAGGED_TRACK_TYPE = "wav";
	/**
	 * Shared prefix of the cache broadcast actions this screen listens for.
	 */
	private static final String CACHE_ACTION_PREFIX = "com.example.songs.amardig.AudioCache.broadcast.";

	// The fields the base's own helpers fill
	String loadErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackYear;
	String trackDescription;
	boolean trackInfoReady;

	PlaylistManagerClient playlistManager;
	/**
	 * Null until the bind connects, and again after a disconnect.
	 */
	AudioCacheService cacheService;
	/**
	 * The adapter's backing list; any change to it needs notifyDataSetChanged to redraw.
	 */
	final List<AudioItem> tracks = new ArrayList<>();
	private ArrayAdapter<AudioItem> adapter;
	private View infoView;
	/**
	 * A daemon timer, so its thread never keeps the process alive; it is cancelled in onDestroy.
	 */
	private final Timer mediaInfoFetchTimer = new Timer(true);
	/**
	 * The pending timeout for the current track-info request, or null.
	 */
	TimerTask mediaInfoFetchTimeTask;

	// Hooks a variant screen overrides

	/** The PlaylistManager service this screen drives. */
	Class<?> playlistManagerClass() {
		return AudioplayerPlaylistManager.class;
	}

	/**
	 * Each track-info helper is made fresh for every request and is given this screen and the
	 * item.
	 */
	TrackFetcher.LoadListener createMediaInfoListener(AudioItem item) {
		return new AudioplayerMediaInfoListener(this, item);
	}

	TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new AudioplayerTrackInfoCallback(this, item);
	}

	Runnable createTrackInfoFallback(AudioItem item) {
		return new AudioplayerTrackInfoFallback(this, item);
	}

	Runnable createTrackInfoError() {
		return new AudioplayerTrackInfoError(this);
	}

	/** Title, artist, album, genre, year and description, as the helpers filled them. */
	String[] infoFields() {
		// The order must match the rows and labels in initInfoView.
		return new String[] { trackTitle, trackArtist, trackAlbum, trackGenre, trackYear, trackDescription };
	}

	/** The message the media-info listener kept, or null. */
	String mediaInfoErrorMessage() {
		return loadErrorMessage;
	}

	// Names derived from the screen class: its arrays, playlist file and cache file

	String screenName() {
		// Example: a subclass MyScreen uses the arrays myscreen_files, myscreen_titles,
		// myscreen_descriptions and myscreen_track_types, the playlist file MyScreen.playlist and
		// the cache file MyScreen.cache, so each variant gets its own data.
		return getClass().getSimpleName();
	}

	int[] playlistArrays() {
		String key = screenName().toLowerCase();
		int[] ids = new int[4];
		String[] names = { "files", "titles", "descriptions", "track_types" };
		for (int i = 0; i < ids.length; i++) {
			// getIdentifier gives 0 for an array that does not exist.
			ids[i] = getResources().getIdentifier(key + "_" + names[i], "array", getPackageName());
		}
		return ids;
	}

	String playlistFileName() {
		return screenName() + ".playlist";
	}

	String cacheFileName() {
		return screenName() + ".cache";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audioplayer);
		ListView list = findViewById(R.id.track_list);
		adapter = new ArrayAdapter<AudioItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, tracks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView fills text1 from toString; both lines are then overwritten.
				View row = super.getView(position, convertView, parent);
				AudioItem item = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
				((TextView) row.findViewById(android.R.id.text2)).setText(statusOf(item));
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> play(tracks.get(position)));
		registerForContextMenu(list);

		playlistManager = new PlaylistManagerClient(playlistManagerClass());
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
		// The receivers are registered before the load starts, because local broadcasts sent
		// before registration are lost.
		broadcasts.registerReceiver(playlistReceiver, playlistManager.broadcastFilter());
		IntentFilter cacheFilter = new IntentFilter();
		cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : new String[] { "STATUS_CHANGE", "DOWNLOADED", "DELETED", "ALREADY_IN_CACHE", "LOADED" }) {
			cacheFilter.addAction(CACHE_ACTION_PREFIX + name);
		}
		broadcasts.registerReceiver(cacheReceiver, cacheFilter);
		// Binding is asynchronous; until it connects, rows show no status and taps play straight
		// away.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		startService(playlistManager.loadIntent(this, playlistFileName()));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
		unbindService(cacheConnection);
		// Drops a pending fallback so it cannot run after the screen is gone.
		mediaInfoFetchTimer.cancel();
		super.onDestroy();
	}

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			@SuppressWarnings("unchecked")
			ServiceBinder<AudioCacheService> serviceBinder = (ServiceBinder<AudioCacheService>) binder;
			cacheService = serviceBinder.getService();
			// On every connect, each variant switches the service to its own cache file.
			cacheService.switchFile(cacheFileName());
			// Rows drawn before the bind had an empty status, so they are redrawn now.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String event = PlaylistManagerClient.event(intent);
			String status = PlaylistManagerClient.status(intent);
			// Both outcomes show the manager's current playlist.
			if ("PLAYLIST_LOADED".equals(event) || "PLAYLIST_EXPANDED".equals(event)) {
				showPlaylist(playlistManager.getCurrentPlaylist());
			} else if ("PLAYLIST_NOT_LOADED".equals(event)
					|| ("ERROR".equals(event) && PlaylistStatus.ERROR_LOADING.name().equals(status))) {
				// No fresh saved playlist: build it from the screen's arrays and save it.
				playlistManager.setCurrentPlaylist(new Playlist(screenName(), getTitle().toString()));
				startService(playlistManager.expandIntent(AudioplayerActivity.this, playlistArrays(),
						playlistFileName()));
			}
		}
	};

	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every cache event redraws all rows, whichever URI it concerns.
			adapter.notifyDataSetChanged();
		}
	};

	void showPlaylist(Playlist playlist) {
		tracks.clear();
		if (playlist != null) {
			// A null playlist leaves the list empty.
			tracks.addAll(playlist.items);
		}
		adapter.notifyDataSetChanged();
	}

	String statusOf(AudioItem item) {
		if (cacheService == null) {
			return "";
		}
		if (cacheService.isItemCached(item.file)) {
			return getString(R.string.status_cached);
		}
		// download_statuses is indexed by ordinal, so it needs one entry per DownloadStatus
		// constant in declaration order; for example, the third constant shows entry 2, and a
		// short array throws.
		return getResources().getStringArray(R.array.download_statuses)[cacheService.getItem(item.file).status.ordinal()];
	}

	/** Plays the cached file, or downloads the track and plays it once it is there. */
	void play(AudioItem item) {
		Intent playIntent = AudioService.createPlayIntent(this, item.file, cacheFileName());
		// Without the service, the play intent goes straight to AudioService, whose resolve still
		// picks up a downloaded copy from a registered map.
		if (cacheService == null || cacheService.isItemCached(item.file)) {
			startService(playIntent);
		} else {
			// Using the track's index as the request code gives each track its own PendingIntent;
			// FLAG_UPDATE_CURRENT refreshes the extras of one already made for that index.
			cacheService.download(item.file, false, true, PendingIntent.getService(this, tracks.indexOf(item),
					playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.add(0, R.id.menu_download, 0, R.string.menu_download);
		menu.add(0, R.id.menu_cancel_download, 1, R.string.menu_cancel_download);
		menu.add(0, R.id.menu_delete_download, 2, R.string.menu_delete_download);
		menu.add(0, R.id.menu_track_info, 3, R.string.menu_track_info);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// position is the row the menu was opened on.
		AudioItem item = tracks.get(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
		int id = menuItem.getItemId();
		// Track info works without the cache service; the other actions need it and report the
		// item as unhandled when it is absent.
		if (id == R.id.menu_track_info) {
			showTrackInfo(item);
		} else if (cacheService == null) {
			return false;
		} else if (id == R.id.menu_download) {
			cacheService.downloadItem(item.file);
		} else if (id == R.id.menu_cancel_download) {
			cacheService.cancelDownload(item.file);
		} else if (id == R.id.menu_delete_download) {
			cacheService.deleteItem(item.file);
		} else {
			return super.onContextItemSelected(menuItem);
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	/** Shows dialog 3 while the item's media info and tags are fetched. */
	void showTrackInfo(AudioItem item) {
		showDialog(DIALOG_LOADING_TRACK_INFO);
		// On a false return, the loading dialog is closed and a toast shows the listener's
		// message, or a generic one when the listener kept none.
		if (!new TrackFetcher(this, cacheService).load(item, createMediaInfoListener(item))) {
			removeDialog(DIALOG_LOADING_TRACK_INFO);
			String message = mediaInfoErrorMessage();
			Toast.makeText(this, message != null ? message : getString(R.string.unable_to_get_track_info),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the tags in the background and hands them to the track-info callback; the fallback
	 * runs if none come in time, or at once for a track type that carries no tags.
	 */
	void displayTrackInfoWithMediaInfoFetchTimer(final AudioItem item, final MediaInfo info) {
		// Cancels an earlier request's timeout so that its fallback cannot fire over this one.
		removeMediaInfoFetchTimeTask();
		final Runnable fallback = createTrackInfoFallback(item);
		if (UNTAGGED_TRACK_TYPE.equals(info.trackType)) {
			runOnUiThread(fallback);
			return;
		}
		mediaInfoFetchTimeTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(fallback);
			}
		};
		// If the task is not cancelled within MEDIA_INFO_FETCH_TIMEOUT_MILLIS, the fallback runs
		// on the UI thread.
		mediaInfoFetchTimer.schedule(mediaInfoFetchTimeTask, MEDIA_INFO_FETCH_TIMEOUT_MILLIS);
		// A separate thread keeps the UI thread free, since setDataSource on a URL may block on
		// the network.
		new Thread(() -> readTags(item, info)).start();
	}

	private void readTags(final AudioItem item, MediaInfo info) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A cached track's source is a local path; otherwise the URL overload with an empty
			// header map is used.
			if (info.cached) {
				retriever.setDataSource(info.source);
			} else {
				retriever.setDataSource(info.source, new HashMap<String, String>());
			}
			final TrackInfo tags = new TrackInfo();
			// extractMetadata returns null for a missing tag, and initInfoView hides such rows.
			tags.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			tags.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			tags.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			tags.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
			// The helpers touch views and dialogs, so results go back through runOnUiThread.
			runOnUiThread(() -> createTrackInfoCallback(item).onTrackInfo(tags));
		} catch (RuntimeException e) {
			runOnUiThread(() -> {
				// The timeout is cancelled first, so the fallback does not also run after the
				// error is shown.
				removeMediaInfoFetchTimeTask();
				createTrackInfoError().run();
			});
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing left to free
			}
		}
	}

	void removeMediaInfoFetchTimeTask() {
		if (mediaInfoFetchTimeTask != null) {
			mediaInfoFetchTimeTask.cancel();
			// Cleared so that a repeated call does nothing.
			mediaInfoFetchTimeTask = null;
		}
	}

	/** Fills the track-info view from infoFields(); empty rows are hidden. */
	void initInfoView() {
		// Inflated anew each time, so it holds the field values as they are now.
		infoView = getLayoutInflater().inflate(R.layout.track_info, null);
		int[] rows = { R.id.info_title, R.id.info_artist, R.id.info_album, R.id.info_genre, R.id.info_year,
				R.id.info_description };
		// track_info_labels must line up with rows, in the same order; a shorter array throws when
		// a filled field has no label.
		String[] labels = getResources().getStringArray(R.array.track_info_labels);
		String[] values = infoFields();
		for (int i = 0; i < rows.length; i++) {
			TextView row = infoView.findViewById(rows[i]);
			boolean empty = values[i] == null || values[i].isEmpty();
			// Example: with trackYear null, the year row is gone and the others read label, colon,
			// value.
			row.setText(empty ? "" : labels[i] + ": " + values[i]);
			row.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
	}

	/** Drops an earlier dialog 2, so that showDialog(2) makes it anew with the filled view. */
	void prepareTrackInfoDialog() {
		// showDialog reuses a dialog once it has been made for an id; onCreateDialog runs again
		// only after removeDialog.
		removeDialog(DIALOG_TRACK_INFO);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_LOADING_TRACK_INFO) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.loading_track_info));
			progress.setIndeterminate(true);
			return progress;
		}
		if (id == DIALOG_TRACK_INFO) {
			// The dialog takes infoView as it is when built, so initInfoView must run before
			// showDialog for it.
			return new AlertDialog.Builder(this).setTitle(R.string.menu_track_info).setView(infoView)
					.setPositiveButton(android.R.string.ok, null).create();
		}
		// Any other id gets the Activity's default.
		return super.onCreateDialog(id);
	}
}
