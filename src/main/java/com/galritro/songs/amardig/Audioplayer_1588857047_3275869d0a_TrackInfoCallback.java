/*
 * Handles a track info result for one item. It removes dialog 3 and the fetch timer task, copies
 * the item's title and file and the result's artist, album and year into the screen's fields, and
 * blanks the comment. It then builds the info view, sets showingTrackInfo, and prepares and shows
 * dialog 2.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588857047_3275869d0a_TrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1588857047_3275869d0a outer;
    final AudioItem item;

    Audioplayer_1588857047_3275869d0a_TrackInfoCallback(Audioplayer_1588857047_3275869d0a audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	outer.removeDialog(3);
    	outer.removeMediaInfoFetchTimeTask();
        outer.infoTitle = item.title;
        if (trackinfo != null)
        {
        	outer.infoArtist = trackinfo.artist;
        	outer.infoAlbum = trackinfo.album;
        	// This screen reads year, not genre, from the result.
        	outer.infoYear = trackinfo.year;
        } else
        {
        	// Cleared rather than left as they were, so a missing result never shows the previous
        	// track's artist, album and year.
        	outer.infoArtist = "";
        	outer.infoAlbum = "";
        	outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.file;
        outer.initInfoView();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        // Shown last, once every info field has been set for this item.
        outer.showDialog(2);
    }
}
