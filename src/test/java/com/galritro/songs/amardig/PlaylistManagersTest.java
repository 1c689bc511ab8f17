/*
 * Runs the same tests against each PlaylistManager service class, each paired with the resource
 * prefix of the arrays it expands. A PlaylistManagerClient wraps the class by reflection and
 * supplies its constants, intents and stored status; the tests create service instances, call
 * onHandleIntent directly and collect local broadcast events in order. setUp clears static state
 * first, so receivers and cache maps left by an earlier parameter do not leak in. Inside a test
 * the order matters: an expand saves the file that the later loads read.
 */
package com.galritro.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the 20 PlaylistManager services, driven through PlaylistManagerClient as the screens drive
 * them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {

	/** Manager class and the screen whose arrays it expands. */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> managers() {
		// Each pair is a manager's simple class name, loaded from com.galritro.songs.amardig in
		// setUp, and the prefix of the array resources it expands.
		String[][] pairs = {
				{ "AudioplayerPlaylistManager", "audioplayeractivity" },
				{ "PlaylistManager", "audioplayer_player" },
				{ "Audioplayer_1588855180_e5b86ca5fc_PlaylistManager", "audioplayer_1588855180_e5b86ca5fc" },
				{ "Audioplayer_1588855270_c82f59df45_PlaylistManager", "audioplayer_1588855270_c82f59df45" },
				{ "Audioplayer_1588855389_87082472e9_PlaylistManager", "audioplayer_1588855389_87082472e9" },
				{ "Audioplayer_1588855480_b60332449c_PlaylistManager", "audioplayer_1588855480_b60332449c" },
				{ "Audioplayer_1588855555_09836e3db5_PlaylistManager", "audioplayer_1588855555_09836e3db5" },
				{ "Audioplayer_1588855671_44931674ad_PlaylistManager", "audioplayer_1588855671_44931674ad" },
				{ "Audioplayer_1588855809_65fafd9207_PlaylistManager", "audioplayer_1588855809_65fafd9207" },
				{ "Audioplayer_1588855878_2f6933796d_PlaylistManager", "audioplayer_1588855878_2f6933796d" },
				{ "Audioplayer_1588856216_5ebebaf2c8_PlaylistManager", "audioplayer_1588856216_5ebebaf2c8" },
				{ "Audioplayer_1588856299_11fb7506cd_PlaylistManager", "audioplayer_1588856299_11fb7506cd" },
				{ "Audioplayer_1588856566_ad64a33f69_PlaylistManager", "audioplayer_1588856566_ad64a33f69" },
				{ "Audioplayer_1588856638_439feb11ab_PlaylistManager", "audioplayer_1588856638_439feb11ab" },
				{ "Audioplayer_1588856693_dbc45bf190_PlaylistManager", "audioplayer_1588856693_dbc45bf190" },
				{ "Audioplayer_1588856807_a192621fe1_PlaylistManager", "audioplayer_1588856807_a192621fe1" },
				{ "Audioplayer_1588856872_d469487caa_PlaylistManager", "audioplayer_1588856872_d469487caa" },
				{ "Audioplayer_Core_PlaylistManager", "audioplayer_1588856934_6c77b1f269" },
				{ "Audioplayer_1588856995_b1cb942dd0_PlaylistManager", "audioplayer_1588856995_b1cb942dd0" },
				{ "Audioplayer_1588857047_3275869d0a_PlaylistManager", "audioplayer_1588857047_3275869d0a" } };
		List<Object[]> result = new ArrayList<>();
		// A comma-separated "managers" system property keeps only the named classes, e.g.
		// -Dmanagers=PlaylistManager,AudioplayerPlaylistManager runs two cases; unset or empty
		// runs all twenty.
		String only = System.getProperty("managers", "");
		for (String[] pair : pairs) {
			if (only.isEmpty() || Arrays.asList(only.split(",")).contains(pair[0]))
				result.add(new Object[] { pair[0], pair[1] });
		}
		return result;
	}

	private final String managerName;
	private final String arrays;
	private PlaylistManagerClient manager;
	private Context context;
	private final List<String> received = new ArrayList<>();
	/**
	 * The same name goes into both load and expand intents, so a load reads back what an expand
	 * saved.
	 */
	private final String file = "test.playlist";

	public PlaylistManagersTest(String managerName, String arrays) {
		this.managerName = managerName;
		this.arrays = arrays;
	}

	@Before
	public void setUp() throws Exception {
		ScreenHarness.resetStatics();
		manager = new PlaylistManagerClient(Class.forName("com.galritro.songs.amardig." + managerName));
		context = RuntimeEnvironment.getApplication();
		// Registered after resetStatics, so this is the only receiver on a new
		// LocalBroadcastManager; each event is stored as its name, such as PLAYLIST_LOADED.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(PlaylistManagerClient.event(intent));
			}
		}, manager.broadcastFilter());
		// Every test starts with no current playlist, which expandWithoutPlaylistFails relies on.
		manager.setCurrentPlaylist(null);
	}

	private Playlist current() {
		return manager.getCurrentPlaylist();
	}

	/** The stored status; every isLoading/isSaving/isExpanding-like reader agrees it is not busy. */
	private PlaylistStatus status() throws Exception {
		// Finds every static boolean method on the manager class that takes one ContextWrapper and
		// asserts it returns false, naming the method in the failure, so a status is read only
		// while no reader reports work in progress.
		for (Method reader : manager.manager.getDeclaredMethods()) {
			if (Modifier.isStatic(reader.getModifiers()) && reader.getReturnType() == boolean.class
					&& Arrays.equals(reader.getParameterTypes(), new Class<?>[] { ContextWrapper.class })) {
				reader.setAccessible(true);
				assertFalse(reader.getName(), (Boolean) reader.invoke(null, context));
			}
		}
		return manager.readStatus((ContextWrapper) context);
	}

	private IntentService service() {
		@SuppressWarnings("unchecked")
		Class<? extends IntentService> type = (Class<? extends IntentService>) manager.manager;
		// Each call builds and creates a new instance; tests that need state carried between
		// intents, as with cancel, reuse one.
		return Robolectric.buildService(type).create().get();
	}

	private void handle(IntentService service, Intent intent) throws Exception {
		// onHandleIntent is protected, so it is reached by reflection and runs on the test thread;
		// idling the main looper then delivers the broadcasts posted to it.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent load(long maxAge) {
		// The maximum age is in milliseconds; a load with 0 accepted the saved file as FRESH,
		// while 5 after a 20 ms wait rejected it.
		return new Intent(manager.constant("action.LOAD")).putExtra(manager.constant("extra.FILENAME"), file)
				.putExtra(manager.constant("extra.MAX_AGE_MILLISECS"), maxAge);
	}

	private Intent expand() {
		// The four arrays go in this order: files, titles, descriptions, track types.
		return manager.expandIntent(context, new int[] { array("files"), array("titles"), array("descriptions"),
				array("track_types") }, file);
	}

	private int array(String name) {
		// Names are built as prefix_name, e.g. audioplayeractivity_files; getIdentifier returns 0
		// when no such array exists.
		return context.getResources().getIdentifier(arrays + "_" + name, "array", context.getPackageName());
	}

	private void assertTracks(Playlist playlist) {
		String[] files = context.getResources().getStringArray(array("files"));
		String[] titles = context.getResources().getStringArray(array("titles"));
		// Only files and titles are compared, index by index, after the item counts match.
		assertEquals(files.length, playlist.items.size());
		for (int i = 0; i < files.length; i++) {
			assertEquals(files[i], playlist.items.get(i).file);
			assertEquals(titles[i], playlist.items.get(i).title);
		}
	}

	@Test
	public void missingFileIsNotFound() throws Exception {
		// Nothing has been saved under the name, so the load ends as NOT_FOUND with a single
		// PLAYLIST_NOT_LOADED event.
		handle(service(), load(0));
		assertEquals(PlaylistStatus.NOT_FOUND, status());
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), received);
	}

	@Test
	public void expandSavesAndLoadsBackFreshThenStale() throws Exception {
		manager.setCurrentPlaylist(new Playlist("id-" + arrays, "Title"));
		// One expand both fills the current playlist and saves it, reported as two events in that
		// order.
		handle(service(), expand());
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received);
		assertEquals(PlaylistStatus.SAVED, status());
		assertTracks(current());
		assertSame(current(), AudioService.expandedPlaylist);

		received.clear();
		manager.setCurrentPlaylist(null);
		handle(service(), load(0));
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), received);
		assertEquals(PlaylistStatus.FRESH, status());
		assertTracks(current());
		assertSame(current(), AudioService.loadedPlaylist);

		received.clear();
		// Sleeping 20 ms makes the saved file older than the 5 ms limit, so the load reports STALE
		// and PLAYLIST_NOT_LOADED.
		Thread.sleep(20);
		handle(service(), load(5));
		assertEquals(PlaylistStatus.STALE, status());
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), received);
	}

	@Test
	public void cancelEndsLoadAndExpansionReportedOnce() throws Exception {
		manager.setCurrentPlaylist(new Playlist("id", "Title"));
		IntentService fresh = service();
		// The cancel arrives through onStartCommand before the expand is handled, as the system
		// delivers it; the expansion ends with a single ERROR.
		fresh.onStartCommand(manager.cancelIntent(context), 0, 1);
		handle(fresh, expand()); // before any expander
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertEquals(Arrays.asList("ERROR"), received);

		IntentService service = service();
		handle(service, expand());
		// The second instance has finished one expand before the cancel, so the next load is
		// cancelled and a later expand still reports CANCELLED_EXPANDING with one ERROR.
		service.onStartCommand(manager.cancelIntent(context), 0, 1);
		handle(service, load(0));
		assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
		received.clear();
		handle(service, expand()); // after a finished one
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertEquals(Arrays.asList("ERROR"), received);
	}

	@Test
	public void expandWithoutPlaylistFails() throws Exception {
		// setUp left no current playlist, so expanding has nothing to fill and ends as
		// ERROR_EXPANDING.
		handle(service(), expand());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
		assertTrue(received.contains("ERROR"));
	}
}
