/*
 * Starts DashboardActivity under Robolectric with native graphics. It checks that the grid uses
 * ColumnGridLayoutManager and has one cell per entry of DashboardActivity.SCREENS. It then draws
 * the whole window into a bitmap saved as a PNG and prints every visible text. Only the two
 * assertions decide pass or fail; the image and the printed list are for a person to look at.
 */
package com.galritro.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs DashboardActivity, writes target/dashboard.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp") // tall enough to show every screen's cell
public class AppStartTest {

	@Test
	public void dashboardShowsScreenGrid() throws Exception {
		DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.dashboard_grid);
		assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
		assertEquals(DashboardActivity.SCREENS.length, grid.getAdapter().getItemCount());

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so its size follows the qualifiers
		// above.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so the file lands under the directory the test runs in.
		File png = new File("target/dashboard.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("Dashboard (" + png.getAbsolutePath() + ") shows: " + texts);
	}

	static void collectTexts(View view, List<String> texts) {
		// isShown is false when this view or any ancestor is not VISIBLE, so such texts are left
		// out.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are visited depth first in index order, so texts are listed in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
