package com.galritro.songs.amardig;

/**
 * Load callback tied to one item. Track info goes to applyTrackInfo. A failure keeps its message
 * only for codes -3 and -1; other codes are ignored.
 */
final class Audioplayer_1588855270_c82f59df45_MediaInfoListener implements TrackFetcher.LoadListener {
    final Audioplayer_1588855270_c82f59df45 outer;
    final AudioItem item;

    Audioplayer_1588855270_c82f59df45_MediaInfoListener(Audioplayer_1588855270_c82f59df45 audioplayer_1588855270_c82f59df45, AudioItem audioitem)
    {
        this.outer = audioplayer_1588855270_c82f59df45;
        this.item = audioitem;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo)
    {
        Audioplayer_1588855270_c82f59df45.applyTrackInfo(outer, item, mediainfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            outer.errorMessage = s;
        }
    }
}
