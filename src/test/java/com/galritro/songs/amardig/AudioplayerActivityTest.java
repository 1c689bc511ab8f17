/*
 * Tests the first screen against a loopback HTTP server that answers every path with the same 48
 * KiB body typed as audio/mpeg. Each setUp starts that server, binds the cache service, opens the
 * screen through the dashboard and points every track at a URL on the server's port, so downloads
 * land in the cache with a known length. The tests then drive list taps and context-menu actions
 * and run the services those start through ScreenHarness before checking file sizes, the playing
 * path and the status line under each track.
 */
package com.galritro.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The base screen from the app's start: its playlist, playing and caching tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
	/**
	 * Body sent for every request; tests compare each cached file's length with this one, 48 *
	 * 1024 = 49152 bytes.
	 */
	private static final byte[] SONG = new byte[48 * 1024];
	private HttpServer server;
	private AudioplayerActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// track URLs are built; backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The declared length equals the body length, so the response is fixed-length rather
			// than chunked.
			exchange.sendResponseHeaders(200, SONG.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(SONG);
			}
		});
		server.start();
		// The cache must be bound before the screen opens, because the screen binds to
		// AudioCacheService while it starts.
		ScreenHarness.bindCache();
		activity = ScreenHarness.openFromDashboard(AudioplayerActivity.class);
		// The tracks are fetched from this test's server instead of the stand-in's port.
		for (AudioItem item : activity.tracks) {
			// Spaces in titles become underscores, so "Morning Light" gets the path
			// /Morning_Light.mp3; the handler ignores the path, but each track keeps a distinct
			// URL.
			item.file = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + item.title.replace(' ', '_') + ".mp3";
		}
	}

	@After
	public void tearDown() {
		// Delay 0 stops the server at once, so the port is free before the next test starts its
		// own server.
		server.stop(0);
	}

	private String listedStatus(int position) {
		ListView list = (ListView) activity.findViewById(R.id.track_list);
		// A list that has never been measured and laid out has no child rows, so getChildAt would
		// return null; a 1080x1920 layout creates the visible rows.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text2)).getText().toString();
	}

	private void selectFromMenu(int menuId, int position) {
		// onContextItemSelected takes the track position from the menu info, so the item overrides
		// getMenuInfo to carry it, with a null view and id 0.
		activity.onContextItemSelected(new RoboMenuItem(menuId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	@Test
	public void secondOpeningListsPlaylistFromSavedFile() throws Exception {
		assertEquals(Arrays.asList("Morning Light", "River Road"), ScreenHarness.listedTitles(activity));
		assertEquals(PlaylistStatus.SAVED, activity.playlistManager.readStatus(activity));
		// Finishing and reopening gives a new screen that reads the file the first opening saved,
		// so its status becomes FRESH instead of SAVED.
		activity.finish();
		AudioplayerActivity again = ScreenHarness.openFromDashboard(AudioplayerActivity.class);
		assertEquals(PlaylistStatus.FRESH, again.playlistManager.readStatus(again));
		assertEquals(Arrays.asList("Morning Light", "River Road"), ScreenHarness.listedTitles(again));
	}

	@Test
	public void tapOnUncachedTrackDownloadsThenPlaysIt() throws Exception {
		AudioItem item = activity.tracks.get(0);
		ListView list = (ListView) activity.findViewById(R.id.track_list);
		shadowOf(list).performItemClick(0);
		String path = activity.cacheService.getItemFilePath(item.file);
		// Playback opens the cached local path, not the URL, so media info (1000 ms duration, no
		// preparation delay) is registered for that path before the services run.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ScreenHarness.runStartedServices();
		assertEquals(SONG.length, new File(path).length());
		assertEquals(path, AudioService.playing);
		assertEquals(activity.getString(R.string.status_cached), listedStatus(0));
	}

	@Test
	public void contextMenuDownloadsCancelsAndDeletes() throws Exception {
		selectFromMenu(R.id.menu_download, 0);
		// "Queued" shows before any service runs; the cancel then reaches the queued download
		// through onStartCommand before it is handled.
		assertEquals("Queued", listedStatus(0));
		selectFromMenu(R.id.menu_cancel_download, 0);
		ScreenHarness.runStartedServices();
		assertEquals("Download cancelled", listedStatus(0));

		selectFromMenu(R.id.menu_download, 1);
		ScreenHarness.runStartedServices();
		assertEquals("Downloaded", listedStatus(1));
		File file = new File(activity.cacheService.getItemFilePath(activity.tracks.get(1).file));
		assertTrue(file.exists());
		selectFromMenu(R.id.menu_delete_download, 1);
		// Deletion finishes off the test thread, so the test polls until the file is gone and the
		// row reads "Not downloaded".
		ScreenHarness.waitFor("delete", () -> !file.exists() && "Not downloaded".equals(listedStatus(1)));
	}
}
