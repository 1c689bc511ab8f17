/*
 * A started service that plays one source at a time. A PLAY intent resolves the track URL to a
 * downloaded file when the named cache has one, releases any current player and prepares a new
 * MediaPlayer asynchronously; STOP releases the player and stops the service. Static fields hold
 * the latest playlists and the playing source, readable without binding because onBind returns
 * null.
 */
package com.galritro.songs.amardig;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a track (a cached file or a URL) and keeps the playlists that the PlaylistManagers load
 * or expand.
 */
public class AudioService extends Service {
	static final String ACTION_PLAY = "com.galritro.songs.amardig.AudioService.action.PLAY";
	static final String ACTION_STOP = "com.galritro.songs.amardig.AudioService.action.STOP";
	/** The track's URL. */
	static final String EXTRA_FILE = "com.galritro.songs.amardig.AudioService.extra.FILE";
	/** The cache file whose downloaded copy of the track is played, when there is one. */
	static final String EXTRA_CACHE_FILENAME = "com.galritro.songs.amardig.AudioService.extra.CACHE_FILENAME";

	static volatile Playlist loadedPlaylist;
	static volatile Playlist expandedPlaylist;
	/** The path or URL that is playing, or null. */
	static volatile String playing;

	private MediaPlayer player;

	static void onPlaylistLoaded(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static void onPlaylistExpanded(Playlist playlist) {
		expandedPlaylist = playlist;
	}

	static Intent createPlayIntent(Context context, String file, String cacheFileName) {
		return new Intent(ACTION_PLAY, null, context, AudioService.class).putExtra(EXTRA_FILE, file)
				.putExtra(EXTRA_CACHE_FILENAME, cacheFileName);
	}

	/** The downloaded copy of the track in the named cache, else the track's URL. */
	static String resolve(String file, String cacheFileName) {
		AudioCacheMap cache = AudioCacheService.getCache(cacheFileName);
		// Example: a downloaded entry whose file name is x.mp3 resolves to the cache directory
		// joined with x.mp3; an unregistered cache or an entry not yet downloaded gives back the
		// URL.
		return cache != null && cache.isDownloaded(file) ? cache.getFilePath(file) : file;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			play(resolve(intent.getStringExtra(EXTRA_FILE), intent.getStringExtra(EXTRA_CACHE_FILENAME)));
		} else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			stop();
			stopSelf();
		}
		// The service is not restarted with a null intent after the process is killed.
		return START_NOT_STICKY;
	}

	private void play(String file) {
		stop();
		player = new MediaPlayer();
		try {
			player.setDataSource(file);
			// Playback starts in the prepared callback, not here.
			player.setOnPreparedListener(MediaPlayer::start);
			player.prepareAsync();
			// Holds the resolved path or URL, not the track URL that was passed in.
			playing = file;
		} catch (IOException | IllegalArgumentException e) {
			// a source that cannot be played
			stop();
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = null;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
