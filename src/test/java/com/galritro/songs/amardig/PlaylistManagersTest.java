package com.galritro.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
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

/**
 * Each of the 20 PlaylistManager services, found by its constants' values since every variant
 * names them its own way.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {

	/** Manager class and the screen whose arrays it expands. */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> managers() {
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
		String only = System.getProperty("managers", "");
		for (String[] pair : pairs) {
			if (only.isEmpty() || Arrays.asList(only.split(",")).contains(pair[0]))
				result.add(new Object[] { pair[0], pair[1] });
		}
		return result;
	}

	private final String managerName;
	private final String arrays;
	private Class<?> manager;
	private Context context;
	private final List<String> received = new ArrayList<>();
	private final String file = "test.playlist";

	public PlaylistManagersTest(String managerName, String arrays) {
		this.managerName = managerName;
		this.arrays = arrays;
	}

	@Before
	public void setUp() throws Exception {
		manager = Class.forName("com.galritro.songs.amardig." + managerName);
		context = org.robolectric.RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
				"PLAYLIST_SAVED", "ERROR" }) {
			filter.addAction(constant("broadcast." + name));
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String action = intent.getAction();
				received.add(action.substring(action.lastIndexOf('.') + 1));
			}
		}, filter);
		staticSetter().invoke(null, (Playlist) null);
	}

	/** The value of the manager's constant that ends with the given suffix. */
	private String constant(String suffix) throws IllegalAccessException {
		for (Field field : manager.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				field.setAccessible(true);
				String value = (String) field.get(null);
				if (value != null && value.endsWith("." + suffix)) {
					return value;
				}
			}
		}
		throw new AssertionError(managerName + " has no constant ending ." + suffix);
	}

	private Method staticMethod(Class<?> returns, Class<?> param) {
		for (Method method : manager.getDeclaredMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
					&& (param == null ? params.length == 0 : params.length == 1 && params[0].isAssignableFrom(param))) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new AssertionError(managerName + " has no static " + returns + "(" + param + ")");
	}

	private Method staticSetter() {
		return staticMethod(void.class, Playlist.class);
	}

	private Playlist current() throws Exception {
		return (Playlist) staticMethod(Playlist.class, null).invoke(null);
	}

	private PlaylistStatus status() throws Exception {
		return (PlaylistStatus) staticMethod(PlaylistStatus.class, android.content.ContextWrapper.class).invoke(null, context);
	}

	private IntentService service() {
		@SuppressWarnings("unchecked")
		Class<? extends IntentService> type = (Class<? extends IntentService>) manager;
		return Robolectric.buildService(type).create().get();
	}

	private void handle(IntentService service, Intent intent) throws Exception {
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent load(long maxAge) throws Exception {
		return new Intent(constant("action.LOAD")).putExtra(constant("extra.FILENAME"), file)
				.putExtra(constant("extra.MAX_AGE_MILLISECS"), maxAge);
	}

	private Intent expand() throws Exception {
		return new Intent(constant("action.EXPAND"))
				.putExtra(constant("extra.FILES_RES_ID"), array("files"))
				.putExtra(constant("extra.TITLES_RES_ID"), array("titles"))
				.putExtra(constant("extra.DESCRIPTIONS_RES_ID"), array("descriptions"))
				.putExtra(constant("extra.TRACK_TYPES_RES_ID"), array("track_types"))
				.putExtra(constant("extra.SAVE_AFTER_EXPANDING"), true)
				.putExtra(constant("extra.FILENAME"), file);
	}

	private int array(String name) {
		return context.getResources().getIdentifier(arrays + "_" + name, "array", context.getPackageName());
	}

	private void assertTracks(Playlist playlist) {
		String[] files = context.getResources().getStringArray(array("files"));
		String[] titles = context.getResources().getStringArray(array("titles"));
		assertEquals(files.length, playlist.items.size());
		for (int i = 0; i < files.length; i++) {
			assertEquals(files[i], playlist.items.get(i).file);
			assertEquals(titles[i], playlist.items.get(i).title);
		}
	}

	@Test
	public void missingFileIsNotFound() throws Exception {
		handle(service(), load(0));
		assertEquals(PlaylistStatus.NOT_FOUND, status());
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), received);
	}

	@Test
	public void expandSavesAndLoadsBackFreshThenStale() throws Exception {
		staticSetter().invoke(null, new Playlist("id-" + arrays, "Title"));
		handle(service(), expand());
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received);
		assertEquals(PlaylistStatus.SAVED, status());
		assertTracks(current());
		assertNotNull(AudioService.expandedPlaylist);

		received.clear();
		staticSetter().invoke(null, (Playlist) null);
		handle(service(), load(0));
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), received);
		assertEquals(PlaylistStatus.FRESH, status());
		assertTracks(current());
		assertSame(current(), AudioService.loadedPlaylist);

		received.clear();
		Thread.sleep(20);
		handle(service(), load(5));
		assertEquals(PlaylistStatus.STALE, status());
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), received);
	}

	@Test
	public void cancelEndsLoadAndExpansion() throws Exception {
		staticSetter().invoke(null, new Playlist("id", "Title"));
		IntentService service = service();
		handle(service, expand());
		service.onStartCommand(new Intent(constant("action.CANCEL")), 0, 1);
		handle(service, load(0));
		assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
		handle(service, expand());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
	}

	@Test
	public void expandWithoutPlaylistFails() throws Exception {
		handle(service(), expand());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
		assertTrue(received.contains("ERROR"));
	}
}
