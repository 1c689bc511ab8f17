/*
 * Checks how ColumnGridLayoutManager.computeSpanCount turns a requested column count into a span
 * count from the RecyclerView's width, on a default screen and on a 1600 dp wide xlarge mdpi
 * screen. spanFor lays out a bare view at the given width and hands it to the manager through its
 * weak reference, so no adapter or attach is needed.
 */
package com.galritro.songs.amardig;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

	private static int spanFor(int viewWidth, int requested) {
		RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, viewWidth, 100);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(view.getContext(), requested);
		// The manager reads the view's width through this reference; setting it directly skips
		// attaching the manager to the view.
		manager.recyclerViewRef = new WeakReference<>(view);
		return manager.computeSpanCount(requested);
	}

	@Test
	public void normalScreenAndUnmeasuredViewKeepRequestedCount() {
		assertEquals(4, spanFor(2000, 4));
		// A width of 0, as before any layout, keeps the requested count.
		assertEquals(4, spanFor(0, 4));
	}

	@Test
	@Config(qualifiers = "w1600dp-h1000dp-xlarge-mdpi")
	public void largeScreenPicksNearestColumnWidthSearchingUpward() {
		// screen 1600 / 4 = column 400: width 2000 gives 5 (400), width 1600 keeps 4
		assertEquals(5, spanFor(2000, 4));
		assertEquals(4, spanFor(1600, 4));
		// Even on the large screen, an unmeasured view keeps the requested 4.
		assertEquals(4, spanFor(0, 4));
	}
}
