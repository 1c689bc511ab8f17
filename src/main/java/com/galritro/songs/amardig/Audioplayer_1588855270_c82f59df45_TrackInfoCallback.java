/*
 * Callback that turns one item's TrackInfo into the fields of Audioplayer_1588855270_c82f59df45
 * and opens the info dialog.
 */
package com.galritro.songs.amardig;

/**
 * Shows details for the item once info arrives: dialog 3 is removed first and dialog 2 shown last.
 * A null TrackInfo leaves artist, album and genre empty instead of keeping earlier values.
 */
final class Audioplayer_1588855270_c82f59df45_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588855270_c82f59df45 outer;
    final AudioItem item;

    Audioplayer_1588855270_c82f59df45_TrackInfoCallback(Audioplayer_1588855270_c82f59df45 activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.removeMediaInfoFetchTimeTask();
        outer.trackTitle = item.title;
        if (trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        // trackExtra is blank on every path, so the fifth entry of infoFields is always empty
        // after this runs.
        outer.trackExtra = "";
        // The item's file, not its description, fills the last info field for this screen.
        outer.trackUrl = item.file;
        outer.initInfoView();
        outer.infoLoaded = true;
        // Runs after initInfoView and the flag, so it sees the fields just written; the fallback
        // calls it first.
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
