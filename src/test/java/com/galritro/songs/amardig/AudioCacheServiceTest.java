/*
 * Drives AudioCacheService under Robolectric against a real HttpServer on a free loopback port.
 * The server serves two audio bodies, a slow body that pauses after its first 1000 bytes, and an
 * HTML page. Services the cache starts do not run by themselves: drain runs them through
 * ScreenHarness.runStartedServices and records each in ran. Results come back as local broadcasts
 * collected in received, and await idles the main looper until a background post lands. Each test
 * begins with the static caches it uses cleared and a new service, and tearDown releases any held
 * slow response before it stops the server.
 */
package com.galritro.songs.amardig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * AudioCacheService with the services it starts, driven as the app drives it, against an HTTP
 * server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix shared by the app's action and extra names, so the tests build keys such as X +
	 * "extra.FILE".
	 */
	private static final String X = "com.example.songs.amardig.";
	/**
	 * Both bodies exceed 1000 bytes, so serve always splits them into two writes. 40000 bytes is
	 * more than two full 16384-byte buffers, so FileDownloader needs several reads.
	 */
	private static final byte[] ONE = bytes(3000), TWO = bytes(40000);

	/**
	 * slowStarted opens once /slow.mp3 has sent its first 1000 bytes, and slowRelease lets it send
	 * the rest. tearDown also opens slowRelease, so no handler thread stays blocked.
	 */
	private final CountDownLatch slowStarted = new CountDownLatch(1), slowRelease = new CountDownLatch(1);
	private final List<Intent> received = new ArrayList<>();
	/**
	 * The notification showing under R.id.audio_download_notification at the time of each PROGRESS
	 * broadcast.
	 */
	private final List<Notification> progressNotifications = new ArrayList<>();
	/** "Class:FILENAME" of each service intent that was started, in order. */
	private final List<String> ran = new ArrayList<>();
	private HttpServer server;
	private String base;
	private Application app;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;
	private BroadcastReceiver receiver;

	private static byte[] bytes(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			// The content depends on the length, so ONE and TWO differ and a mixed-up file fails
			// assertArrayEquals. Example: byte 0 of ONE is (byte) 3000, that is 3000 - 11 * 256 =
			// 184, stored as -72; byte 0 of TWO is 40000 - 156 * 256 = 64.
			bytes[i] = (byte) (i * 31 + length);
		}
		return bytes;
	}

	private void serve(String path, String type, byte[] body) {
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// The full length is declared up front, so the client has a Content-Length even while
			// the slow body is paused.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			// The first write sends at most 1000 bytes, and the second sends the rest from that
			// offset. For the 21-byte HTML page the first write is the whole body and the second
			// writes zero bytes.
			out.write(body, 0, Math.min(1000, body.length));
			out.flush();
			if (path.startsWith("/slow")) {
				// Holds the rest back until the test has cancelled.
				slowStarted.countDown();
				try {
					// Waits at most 10 seconds, so a test that never releases the body still lets
					// the handler finish.
					slowRelease.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			out.write(body, Math.min(1000, body.length), Math.max(0, body.length - 1000));
			exchange.close();
		});
	}

	@Before
	public void setUp() throws Exception {
		ScreenHarness.resetStatics();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serve("/one.mp3", "audio/mpeg", ONE);
		serve("/two.wav", "audio/wav", TWO);
		serve("/slow.mp3", "audio/mpeg", TWO);
		serve("/page", "text/html; charset=utf-8", "<html>Not here</html>".getBytes());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		// Caches are registered statically by name, so without this they would carry over from one
		// test to the next.
		for (String name : new String[] { "a", "b", "cur", "old" }) {
			AudioCacheService.putCache(name, null);
		}
		startService();
	}

	@After
	public void tearDown() {
		slowRelease.countDown();
		stopService();
		server.stop(0);
	}

	private void startService() {
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
		IntentFilter filter = new IntentFilter(X + "FileDownloader.broadcast.PROGRESS");
		for (String name : new String[] { "ALREADY_IN_CACHE", "DOWNLOADED", "DELETED", "ERROR", "STATUS_CHANGE" }) {
			filter.addAction(X + "AudioCache.broadcast." + name);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered after the service's receivers, so it sees the notification PROGRESS made.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
				if (intent.getAction().endsWith(".PROGRESS")) {
					// Read inside onReceive, so the notification recorded is the one in place
					// right after that PROGRESS broadcast.
					progressNotifications.add(shadowOf((NotificationManager) app.getSystemService(
							Context.NOTIFICATION_SERVICE)).getNotification(R.id.audio_download_notification));
				}
			}
		};
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
	}

	private void stopService() {
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		controller.destroy();
	}

	private List<Intent> received(String action) {
		List<Intent> result = new ArrayList<>();
		for (Intent intent : received) {
			// Matches on the last segment of the action, so FileDownloader and AudioCache
			// broadcasts can be picked out of one list.
			if (intent.getAction().endsWith("." + action)) {
				result.add(intent);
			}
		}
		return result;
	}

	private List<String> statuses(String uri) {
		List<String> result = new ArrayList<>();
		for (Intent intent : received("STATUS_CHANGE")) {
			if (uri.equals(intent.getStringExtra(X + "extra.FILE"))) {
				result.add(intent.getStringExtra(X + "extra.STATUS"));
			}
		}
		return result;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until a background task has posted what makes condition true. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds. Each round ends with idle, so posts from
		// worker threads to the main looper are delivered.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void handle(Service service, Intent intent) throws Exception {
		// onHandleIntent is protected, so it is reached by reflection. It runs on the calling
		// thread, not on the IntentService worker.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
	}

	@SuppressWarnings("unchecked")
	private static Service create(Intent intent) throws ClassNotFoundException {
		// Builds and creates the service named by the intent's component, with that intent
		// attached.
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildService(type, intent).create().get();
	}

	/** Runs each started service intent as the system would, until none is left. */
	private void drain() throws Exception {
		// Each intent is recorded even when it has no FILENAME; such an entry reads as "null", as
		// in "AudioService:null".
		for (Intent intent : ScreenHarness.runStartedServices()) {
			String type = intent.getComponent().getClassName();
			ran.add(type.substring(type.lastIndexOf('.') + 1) + ":" + intent.getStringExtra(X + "extra.FILENAME"));
		}
	}

	@Test
	public void downloadsTwoTracksThenAnswersFromCacheAndDeletes() throws Exception {
		String one = base + "/one.mp3", two = base + "/two.wav";
		// Passed to download; the later check for "AudioService:null" in ran shows that a play
		// service was started once the download ended.
		PendingIntent play = PendingIntent.getService(app, 0, AudioService.createPlayIntent(app, one, "tracks"),
				PendingIntent.FLAG_IMMUTABLE);
		assertTrue(service.download(one, false, true, play));
		assertTrue(service.downloadItem(two));
		// Up to here both downloads are only queued; drain is what runs them.
		drain();
		assertArrayEquals(ONE, Files.readAllBytes(new File(service.getItemFilePath(one)).toPath()));
		assertArrayEquals(TWO, Files.readAllBytes(new File(service.getItemFilePath(two)).toPath()));
		assertEquals(CacheItem.DownloadStatus.DOWNLOADED, service.getItem(two).status);
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(two));
		assertEquals(2, received("DOWNLOADED").size());
		// The last PROGRESS is the final one FileDownloader always sends after its read loop, so
		// it carries the second body's full length.
		Intent progress = received("PROGRESS").get(received("PROGRESS").size() - 1);
		assertEquals(TWO.length, progress.getLongExtra(X + "extra.PROGRESS_BYTES", 0));
		assertEquals(TWO.length, progress.getLongExtra(X + "extra.TOTAL_BYTES", 0));
		Notification shown = progressNotifications.get(progressNotifications.size() - 1);
		assertEquals(TWO.length, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals(new File(service.getItemFilePath(two)).getName(),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(ran.contains("AudioService:null")); // autoplay
		assertTrue(shadowOf(service).isForegroundStopped());

		// A second request for a downloaded URI is answered after idle with ALREADY_IN_CACHE, and
		// no service is started.
		assertTrue(service.download(one, false, false, null));
		idle();
		assertEquals(one, received("ALREADY_IN_CACHE").get(0).getStringExtra(X + "extra.FROM_URI"));
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(service).isForegroundStopped());

		File file = new File(service.getItemFilePath(two));
		// Clearing the active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(service.deleteItem(two)); // offline: deleting needs no network
		// Deletion finishes asynchronously, so the test waits for the DELETED broadcast before
		// checking the file.
		await(() -> !received("DELETED").isEmpty());
		assertFalse(file.exists());
		assertFalse(service.isItemCached(two));
	}

	@Test
	public void htmlAnswerEndsInError() throws Exception {
		String page = base + "/page";
		assertTrue(service.downloadItem(page));
		drain();
		assertEquals(CacheItem.DownloadStatus.ERROR, service.getItem(page).status);
		// The page's content type is refused, and the error message names that type.
		assertTrue(received("ERROR").get(0).getStringExtra(X + "extra.ERROR_MESSAGE").contains("text/html"));
		// The refused body never reaches the item's path, because its part file is deleted on
		// error.
		assertFalse(new File(service.getItemFilePath(page)).exists());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		String slow = base + "/slow.mp3";
		service.downloadItem(slow);
		// The FileDownloader intent the cache started, run by hand on its own thread so that the
		// test can cancel in the middle of the body.
		Intent request = shadowOf(app).getNextStartedService();
		FileDownloader downloader = (FileDownloader) create(request);
		Thread worker = new Thread(() -> {
			try {
				handle(downloader, request);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		worker.start();
		// Waits until the server has sent the first 1000 bytes and is holding back the rest.
		assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
		service.cancelDownload(slow);
		// The cancel intent the service started goes straight to onStartCommand, which records the
		// cancel at once, as it would while the worker is busy.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// Releasing the body lets the worker's next read return; the worker then sees the cancel
		// and deletes the part file.
		slowRelease.countDown();
		worker.join(5000);
		drain();
		assertEquals(CacheItem.DownloadStatus.CANCELLED, service.getItem(slow).status);
		assertFalse(new File(service.getItemFilePath(slow)).exists());
		// The rename never happened and the part file was removed, so neither path exists.
		assertFalse(new File(service.getItemFilePath(slow) + ".part").exists());
	}

	@Test
	public void switchFileSavesOldLoadsNewRecordsElsewhereAndLoadsBackAfterRestart() throws Exception {
		String one = base + "/one.mp3";
		service.switchFile("a");
		drain();
		service.downloadItem(one);
		// The download queued under "a" runs during this drain, after the switch to "b" has been
		// requested.
		service.switchFile("b");
		drain();
		assertTrue(ran.containsAll(Arrays.asList("AudioCacheSaver:a", "AudioCacheLoader:b", "AudioCacheUpdater:null")));
		// The download belongs to "a": AudioCacheUpdater recorded it there, not in "b".
		assertTrue(AudioCacheService.getCache("a").isDownloaded(one));
		assertFalse(service.isItemCached(one));
		assertEquals(1, received("DOWNLOADED").size());

		// A new process has no registered maps, so "a" comes back from its file.
		stopService();
		AudioCacheService.putCache("a", null);
		AudioCacheService.putCache("b", null);
		startService();
		// Switching back reads "a" from the file the saver wrote, and that file still records the
		// earlier download.
		service.switchFile("a");
		drain();
		assertTrue(service.isItemCached(one));
		assertArrayEquals(ONE, Files.readAllBytes(new File(service.getItemFilePath(one)).toPath()));
	}

	@Test
	public void aDownloadBeforeTheFirstSwitchIsKept() throws Exception {
		String one = base + "/one.mp3";
		service.downloadItem(one);
		// A download queued before any file is chosen is still in the cache after the first
		// switch.
		service.switchFile("a");
		drain();
		assertTrue(service.isItemCached(one));
	}

	@Test
	public void aChangeWhileTheSaverRunsIsSavedByTheNextSave() throws Exception {
		service.switchFile("a");
		drain();
		Intent save = new Intent(X + "AudioCache.action.SAVE_CACHE");
		service.onStartCommand(save, 0, 1);
		Intent saving = shadowOf(app).getNextStartedService();
		handle(create(saving), saving); // written; its SAVED broadcast waits on the main looper
		// Lets the clock move past the save, so the change that follows is later than the file the
		// save wrote.
		Thread.sleep(5);
		service.setItemStatus("u", CacheItem.DownloadStatus.QUEUED);
		// Delivers the pending SAVED broadcast only after the change has been made.
		idle();
		// With ONLY_IF_CHANGED, the assertion shows that a change made after the first write still
		// counts as unsaved.
		service.onStartCommand(save.putExtra(X + "extra.ONLY_IF_CHANGED", true), 0, 2);
		drain();
		assertTrue(AudioCacheLoader.read(app, "a").contains("u"));
	}

	@Test
	public void loadAndMergeMergesAnOldFileOnce() throws Exception {
		String old = base + "/old.mp3";
		// A separate map with a bound of 8 and no delete listener, written to the file "old".
		AudioCacheMap map = new AudioCacheMap(8, null);
		map.setDownloaded(old, true);
		AudioCacheSaver.write(app, "old", map);
		service.switchFile("cur");
		drain();
		service.loadAndMerge("old");
		drain();
		assertTrue(service.isItemCached(old));
		// The merged file is removed asynchronously, so the test waits until it is gone.
		await(() -> !app.getFileStreamPath("old").exists());
		service.loadAndMerge("old");
		// A second merge of the file, which no longer exists, starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mapDropsOldestDownloadedEntriesPastItsBound() throws Exception {
		List<String> deleted = new ArrayList<>();
		// A bound of 2, with a listener that records each deletion as "uri:success".
		AudioCacheMap map = new AudioCacheMap(2, (uri, path, success) -> deleted.add(uri + ":" + success));
		for (String uri : new String[] { "u1", "u2" }) {
			map.setDownloaded(uri, true);
			// The cache directory must exist before each file is written.
			new File(map.getDirectory()).mkdirs();
			Files.write(new File(map.getFilePath(uri)).toPath(), ONE);
		}
		File oldest = new File(map.getFilePath("u1"));
		// A third entry takes the map past its bound of 2, so the oldest downloaded entry, u1, is
		// dropped and its file deleted, while u2 stays.
		map.setStatus("u3", CacheItem.DownloadStatus.QUEUED);
		assertEquals(Arrays.asList("u1:true"), deleted);
		assertFalse(oldest.exists());
		assertFalse(map.contains("u1"));
		assertTrue(map.isDownloaded("u2"));
	}
}
