/*
 * Reaches a PlaylistManager service class only through reflection. constant scans the class's
 * static String fields for a value ending in "." plus a suffix. call scans its static methods for
 * one with a given return type whose parameters accept the arguments. The intent builders and
 * broadcastFilter are built from those constants; the static status and event read replies back by
 * key suffix and action suffix. Nothing is cached, so every lookup walks the declared members
 * again.
 */
package com.galritro.songs.amardig;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Drives one of the PlaylistManager services. Each names its constants and static members its own
 * way, so they are found by their values (".action.LOAD", ".extra.FILENAME", ...) and signatures.
 */
final class PlaylistManagerClient {
	static final String[] BROADCASTS = { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
			"PLAYLIST_SAVED", "ERROR" };

	final Class<?> manager;

	PlaylistManagerClient(Class<?> manager) {
		this.manager = manager;
	}

	/** The value of the manager's constant that ends with "." + suffix. */
	String constant(String suffix) {
		// The first match in getDeclaredFields order is returned.
		try {
			for (Field field : manager.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
					// setAccessible lets private constants be read, and get(null) works because
					// the field is static.
					field.setAccessible(true);
					String value = (String) field.get(null);
					if (value != null && value.endsWith("." + suffix)) {
						return value;
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(manager.getSimpleName() + " has no constant ." + suffix);
	}

	private Object call(Class<?> returns, Object... args) {
		for (Method method : manager.getDeclaredMethods()) {
			Class<?>[] params = method.getParameterTypes();
			// A method must be static, return exactly the given type and take the same number of
			// arguments; the first method that also passes matches is invoked.
			if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
					&& params.length == args.length && matches(params, args)) {
				try {
					method.setAccessible(true);
					return method.invoke(null, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(manager.getSimpleName() + " has no static " + returns.getSimpleName());
	}

	private static boolean matches(Class<?>[] params, Object[] args) {
		for (int i = 0; i < params.length; i++) {
			// A non-null argument must be an instance of its parameter type. A null matches only a
			// Playlist parameter, so setCurrentPlaylist(null) still finds the setter. A primitive
			// parameter never matches, because isInstance on a primitive class is always false.
			if (args[i] != null ? !params[i].isInstance(args[i]) : params[i] != Playlist.class) {
				return false;
			}
		}
		return true;
	}

	Playlist getCurrentPlaylist() {
		// With no arguments, the first static no-argument method returning Playlist is used.
		return (Playlist) call(Playlist.class);
	}

	void setCurrentPlaylist(Playlist playlist) {
		call(void.class, playlist);
	}

	PlaylistStatus readStatus(ContextWrapper context) {
		return (PlaylistStatus) call(PlaylistStatus.class, context);
	}

	/** The manager's own load intent for the file. */
	Intent loadIntent(Context context, String fileName) {
		return (Intent) call(Intent.class, context, fileName);
	}

	/**
	 * arrays holds four resource ids, in the order files, titles, descriptions, track types.
	 */
	Intent expandIntent(Context context, int[] arrays, String fileName) {
		return new Intent(constant("action.EXPAND"), null, context, manager)
				.putExtra(constant("extra.FILES_RES_ID"), arrays[0])
				.putExtra(constant("extra.TITLES_RES_ID"), arrays[1])
				.putExtra(constant("extra.DESCRIPTIONS_RES_ID"), arrays[2])
				.putExtra(constant("extra.TRACK_TYPES_RES_ID"), arrays[3])
				.putExtra(constant("extra.SAVE_AFTER_EXPANDING"), true)
				.putExtra(constant("extra.FILENAME"), fileName);
	}

	Intent cancelIntent(Context context) {
		return new Intent(constant("action.CANCEL"), null, context, manager);
	}

	IntentFilter broadcastFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : BROADCASTS) {
			// Each name in BROADCASTS must exist as a constant, or constant throws
			// IllegalArgumentException and no filter is built.
			filter.addAction(constant("broadcast." + name));
		}
		return filter;
	}

	/** The status a broadcast carries, under whichever key its manager names ".extra.STATUS". */
	static String status(Intent intent) {
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				// The first key ending in ".extra.STATUS" wins.
				if (key.endsWith(".extra.STATUS")) {
					return intent.getStringExtra(key);
				}
			}
		}
		return null;
	}

	/** Which of BROADCASTS the intent is, e.g. "PLAYLIST_LOADED". */
	static String event(Intent intent) {
		String action = intent.getAction();
		// Returns the text after the last dot. An action without a dot is returned whole, because
		// lastIndexOf gives -1 and substring(0) follows.
		return action.substring(action.lastIndexOf('.') + 1);
	}
}
