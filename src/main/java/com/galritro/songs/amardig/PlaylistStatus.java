/*
 * Names the stages of loading, expanding and saving a playlist, each with its outcomes.
 */
package com.galritro.songs.amardig;

/**
 * The states a PlaylistManager reports and stores.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
