package com.galritro.songs.amardig;

/**
 * @description Callback from TrackFetcher for an audio item
 */
final class ItemLoadListener implements TrackFetcher.LoadListener {
	
	/**
	 * The item is captured so the loaded result is tied back to the item that requested it.
	 */
	private final AudioItem item;
	private final Audioplayer_1588856934_6c77b1f269 audioplayer;
	
	ItemLoadListener(Audioplayer_1588856934_6c77b1f269 activity, AudioItem audioItem)
	{ audioplayer = activity; item = audioItem; }
	
	@Override
	public final void onLoaded(MediaInfo info)
	{ audioplayer.displayTrackInfoWithMediaInfoFetchTimer(item, info); }
	
	@Override
	public final void onError(String message, int failureType)
	{ // Keep the message only for these two failure types
	// Only these two failure types store the message. Any other failure leaves the previous
	// trackErrorMessage in place.
	if (failureType == -3 || failureType == -1)
	audioplayer.trackErrorMessage = message; }

}
