/*
 * Holds one application Context in a static volatile field and answers whether the active network
 * is connected. isConnected returns false until setContext has been called.
 */
package com.galritro.songs.amardig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks. The app hands it its application context once (AudioCacheService.onCreate);
 * AudioCacheMap also takes its directory from that context.
 */
public final class ConnectivityUtils {
	private static volatile Context context;

	private ConnectivityUtils() {
	}

	static void setContext(Context applicationContext) {
		context = applicationContext;
	}

	/** The application context given to setContext, or null before that. */
	static Context getContext() {
		return context;
	}

	/** True when the active network is connected; false without a context or a network. */
	public static boolean isConnected() {
		// Reading the volatile field once into a local means a concurrent setContext cannot change
		// it between the null check and its use.
		Context appContext = context;
		if (appContext == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
