/*
 * Concrete player screen that keeps every track-info helper from AudioplayerActivity and only
 * names the playlist manager class it uses.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and the base's track-info helpers.
 */
public class Audioplayer_1588855180_e5b86ca5fc extends AudioplayerActivity {
	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588855180_e5b86ca5fc_PlaylistManager.class;
	}
}
