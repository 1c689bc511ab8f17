/*
 * Player screen that changes only which playlist service class AudioplayerActivity uses;
 * everything else is inherited.
 */
package com.galritro.songs.amardig;

/**
 * A screen with its own PlaylistManager and the base's track-info helpers.
 */
public class Audioplayer_1588856566_ad64a33f69 extends AudioplayerActivity {
	@Override
	Class<?> playlistManagerClass() {
		return Audioplayer_1588856566_ad64a33f69_PlaylistManager.class;
	}
}
