package com.galritro.songs.amardig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as it runs itself: opens screens from the dashboard and runs the services they
 * start (Robolectric records started services but does not run them).
 */
final class ScreenHarness {
	private ScreenHarness() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs each started service in turn until none is left, delivering broadcasts in between. */
	static void runStartedServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(app()).getNextStartedService();
			if (intent == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				Service service = Robolectric.buildService(type, intent).create().startCommand(0, i).get();
				Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				onHandleIntent.setAccessible(true);
				onHandleIntent.invoke(service, intent);
			} else {
				Robolectric.buildService(type, intent).create().startCommand(0, i);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("services keep starting each other");
	}

	/** The bound AudioCacheService the screens get. */
	static AudioCacheService bindCache() {
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), AudioCacheService.class), cache.onBind(null));
		return cache;
	}

	/** Taps the screen's cell on the dashboard and runs what the screen starts. */
	static <T extends AudioplayerActivity> T openFromDashboard(Class<T> screen) throws Exception {
		DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
		RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.dashboard_grid);
		int position = java.util.Arrays.asList(DashboardActivity.SCREENS).indexOf(screen);
		grid.scrollToPosition(position);
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 20000);
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		runStartedServices();
		return activity;
	}

	static List<String> listedTitles(AudioplayerActivity activity) {
		List<String> titles = new ArrayList<>();
		for (AudioItem item : activity.tracks) {
			titles.add(item.title);
		}
		return titles;
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** The texts of the track-info dialog (dialog 2) when it is showing, else null. */
	static List<String> trackInfoDialogTexts() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) {
			return null;
		}
		List<String> texts = new ArrayList<>();
		AppStartTest.collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts;
	}
}
