/*
 * Runnable that fills the info dialog of Audioplayer_1588855270_c82f59df45 without any TrackInfo,
 * taking only title and file from the item.
 */
package com.galritro.songs.amardig;

/**
 * Same as the TrackInfo callback with no info: title and URL come from the item and the other
 * fields are blank. Here prepareTrackInfoDialog runs before the fields are set.
 */
final class Audioplayer_1588855270_c82f59df45_TrackInfoFallback implements Runnable {
    final Audioplayer_1588855270_c82f59df45 outer;
    final AudioItem item;

    Audioplayer_1588855270_c82f59df45_TrackInfoFallback(Audioplayer_1588855270_c82f59df45 activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Removes the fetch timer task, as the callback does, before the fields change.
        outer.removeMediaInfoFetchTimeTask();
        outer.prepareTrackInfoDialog();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        // trackExtra is blank here too, so both paths leave the same fifth field.
        outer.trackExtra = "";
        outer.trackUrl = item.file;
        outer.initInfoView();
        // Set before showDialog(2), so the flag is already true when dialog 2 is requested.
        outer.infoLoaded = true;
        outer.showDialog(2);
    }
}
