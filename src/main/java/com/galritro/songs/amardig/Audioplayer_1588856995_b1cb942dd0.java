/*
 * Player screen that differs from AudioplayerActivity only in the playlist manager class it
 * returns.
 */
package com.galritro.songs.amardig;

/**
 * The b1cb942dd0 playlist's screen: its own PlaylistManager, the base's track-info helpers.
 */
public class Audioplayer_1588856995_b1cb942dd0 extends AudioplayerActivity {
	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856995_b1cb942dd0_PlaylistManager.class;
	}
}
