/*
 * Shared helpers that open screens the way the app does and run the services they start, which
 * Robolectric only records. resetStatics and bindCache must run before a screen opens: they clear
 * leftover static singletons and make a created cache service the one every bindService gets.
 * openFromDashboard clicks the screen's dashboard cell, builds the started activity and calls
 * runStartedServices, which handles rounds of queued start intents until none remain. The rest
 * read lists and dialogs and poll for work finished off the test thread.
 */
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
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

	/**
	 * Forgets what earlier tests left in static state that outlives a test's application: the
	 * LocalBroadcastManager singleton with its receivers, and the registered cache maps.
	 */
	static void resetStatics() throws Exception {
		// Both static fields are set to null by reflection; LocalBroadcastManager.getInstance then
		// builds a new singleton with no receivers.
		for (java.lang.reflect.Field field : new java.lang.reflect.Field[] {
				LocalBroadcastManager.class.getDeclaredField("mInstance"),
				AudioCacheService.class.getDeclaredField("cacheMaps") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Runs the started services as the system would, until none is left: each service gets every
	 * intent pending for it through onStartCommand first (so a cancel reaches a queued task), then
	 * an IntentService handles them in order, here on the test thread instead of its worker.
	 *
	 * @return the intents that were run, in order
	 */
	static List<Intent> runStartedServices() throws Exception {
		List<Intent> ran = new ArrayList<>();
		// onHandleIntent is protected, so it is called by reflection on the test thread.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		// Idling first delivers work the caller posted before any service is run.
		shadowOf(Looper.getMainLooper()).idle();
		// Handling an intent may start more services; each round drains what the previous one
		// started, and 50 rounds that never empty the queue fail as a loop.
		for (int round = 0; round < 50; round++) {
			// Instances live for one round: all intents for a class in that round share one
			// service.
			Map<Class<?>, Service> services = new HashMap<>();
			List<Intent> intents = new ArrayList<>();
			for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				if (type == AudioCacheService.class && intent.getAction() == null) {
					continue; // Robolectric also records the screens' bindService intent
				}
				Service service = services.computeIfAbsent(type, t -> create(type));
				// The start id is the intent's index within the round: 0, 1, 2 and so on.
				service.onStartCommand(intent, 0, intents.size());
				intents.add(intent);
			}
			if (intents.isEmpty()) {
				return ran;
			}
			ran.addAll(intents);
			// Handling starts only after every onStartCommand of the round, so a cancel queued
			// after a download marks it before onHandleIntent runs; other services get only
			// onStartCommand.
			for (Intent intent : intents) {
				Service service = services.get(Class.forName(intent.getComponent().getClassName()));
				if (service instanceof IntentService) {
					onHandleIntent.invoke(service, intent);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("services keep starting each other");
	}

	/** A created service; an IntentService's worker is stopped, since the harness does its work. */
	private static Service create(Class<? extends Service> type) {
		Service service = Robolectric.buildService(type).create().get();
		if (service instanceof IntentService) {
			try {
				java.lang.reflect.Field looper = IntentService.class.getDeclaredField("mServiceLooper");
				looper.setAccessible(true);
				((Looper) looper.get(service)).quit();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return service;
	}

	/** The bound AudioCacheService the screens get. */
	static AudioCacheService bindCache() throws Exception {
		// Cache maps from earlier tests are cleared before the new service is created.
		resetStatics();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Any bindService to AudioCacheService now returns this instance's binder, so screens and
		// tests share one cache.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), AudioCacheService.class), cache.onBind(null));
		return cache;
	}

	/** Taps the screen's cell on the dashboard and runs what the screen starts. */
	static <T extends AudioplayerActivity> T openFromDashboard(Class<T> screen) throws Exception {
		DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
		RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.dashboard_grid);
		// The screen's index in DashboardActivity.SCREENS is its adapter position, so the screen
		// must be listed there.
		int position = java.util.Arrays.asList(DashboardActivity.SCREENS).indexOf(screen);
		grid.scrollToPosition(position);
		grid.measure(0, 0);
		// Scrolling and a 20000 px tall layout make the cell at that position bound, so its view
		// holder is found.
		grid.layout(0, 0, 1080, 20000);
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
		// The click only records the intent; building the activity with it gives the screen
		// whatever the dashboard put in it.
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
		// Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
		// time so posted results can land, then fails naming what.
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
		// ProgressDialog is an AlertDialog subclass, so it is excluded; only a showing,
		// non-progress dialog counts.
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) {
			return null;
		}
		List<String> texts = new ArrayList<>();
		AppStartTest.collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts;
	}
}
