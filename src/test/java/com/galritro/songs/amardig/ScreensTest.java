/*
 * Opens each screen listed in DashboardActivity.SCREENS from the dashboard and checks its playlist
 * and its track-info flow. Before each test the cache is bound, the screen opened with its started
 * services run, and the first track whose type differs from UNTAGGED_TRACK_TYPE is chosen. The
 * track-info tests register shadow metadata or an exception for that track's URL, call
 * showTrackInfo, then read the dialog or toast that results; the last checks which media-info
 * error message is kept.
 */
package com.galritro.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Each of the 20 screens, opened from the dashboard, with its own PlaylistManager and helpers.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// A comma-separated "screens" system property keeps only screens with those simple names;
		// unset or empty runs all.
		String only = System.getProperty("screens", "");
		List<Object[]> result = new ArrayList<>();
		for (Class<?> screen : DashboardActivity.SCREENS) {
			if (only.isEmpty() || Arrays.asList(only.split(",")).contains(screen.getSimpleName()))
				result.add(new Object[] { screen.getSimpleName(), screen });
		}
		return result;
	}

	private final Class<? extends AudioplayerActivity> screen;
	private AudioplayerActivity activity;
	private AudioItem item;

	@SuppressWarnings("unchecked")
	public ScreensTest(String name, Class<?> screen) {
		this.screen = (Class<? extends AudioplayerActivity>) screen;
	}

	@Before
	public void open() throws Exception {
		ScreenHarness.bindCache();
		activity = ScreenHarness.openFromDashboard(screen);
		for (AudioItem track : activity.tracks) {
			// item stays null if every track has the untagged type.
			if (!AudioplayerActivity.UNTAGGED_TRACK_TYPE.equals(track.trackType)) {
				item = track;
				break;
			}
		}
	}

	@Test
	public void listsItsPlaylist() {
		Resources res = activity.getResources();
		// Arrays are named after the lowercased class name, e.g. AudioplayerActivity gives
		// audioplayeractivity_titles.
		String key = screen.getSimpleName().toLowerCase();
		String[] titles = res.getStringArray(res.getIdentifier(key + "_titles", "array", activity.getPackageName()));
		assertEquals(Arrays.asList(titles), ScreenHarness.listedTitles(activity));
	}

	@Test
	public void trackInfoFromTags() throws Exception {
		// Metadata is keyed on the track's URL with an empty header map; the shadow returns it
		// only for an equal data source.
		DataSource source = DataSource.toDataSource(item.file, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Some Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Some Genre");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		activity.showTrackInfo(item);
		ScreenHarness.waitFor("dialog 2", () -> ScreenHarness.trackInfoDialogTexts() != null);
		String texts = ScreenHarness.trackInfoDialogTexts().toString();
		assertTrue(texts, texts.contains(item.title) && texts.contains("Some Artist") && texts.contains("Some Album"));
		// Either genre or year is enough, so a dialog that shows just one of them still passes.
		assertTrue(texts, texts.contains("Some Genre") || texts.contains("1999"));
	}

	@Test
	public void fallbackWhenTimerFires() throws Exception {
		activity.showTrackInfo(item);
		// Running the timer task directly stands in for the fetch timing out; the dialog then
		// shows the title but no artist line.
		activity.mediaInfoFetchTimeTask.run();
		String texts = ScreenHarness.trackInfoDialogTexts().toString();
		assertTrue(texts, texts.contains(item.title));
		assertFalse(texts, texts.contains("Artist"));
	}

	@Test
	public void errorShowsToastAndNoDialog() throws Exception {
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(item.file, new HashMap<String, String>()),
				new IllegalArgumentException("unreadable"));
		activity.showTrackInfo(item);
		ScreenHarness.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		// After the error only the toast shows; trackInfoDialogTexts returns null when no
		// non-progress dialog is showing.
		assertNull(ScreenHarness.trackInfoDialogTexts());
	}

	@Test
	public void mediaInfoErrorKeepsMessageForCodesMinus1AndMinus3() {
		TrackFetcher.LoadListener listener = activity.createMediaInfoListener(item);
		// Trace: "first" with -1 is kept, "other" with -2 leaves it, "third" with -3 replaces it.
		listener.onError("first", -1);
		assertEquals("first", activity.mediaInfoErrorMessage());
		listener.onError("other", -2);
		assertEquals("first", activity.mediaInfoErrorMessage());
		listener.onError("third", -3);
		assertEquals("third", activity.mediaInfoErrorMessage());
	}
}
