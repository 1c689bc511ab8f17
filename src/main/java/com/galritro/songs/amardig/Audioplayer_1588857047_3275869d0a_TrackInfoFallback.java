/*
 * Runnable that shows dialog 2 for an item without looked-up details, following the callback's
 * steps but with empty tags.
 */
package com.galritro.songs.amardig;

final class Audioplayer_1588857047_3275869d0a_TrackInfoFallback implements Runnable
{
    final Audioplayer_1588857047_3275869d0a outer;
    final AudioItem item;

    Audioplayer_1588857047_3275869d0a_TrackInfoFallback(Audioplayer_1588857047_3275869d0a audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
    	// Shows the info dialog with only this item's title and path; artist, album, year and
    	// comment stay empty.
    	outer.removeDialog(3);
    	outer.removeMediaInfoFetchTimeTask();
    	// prepareTrackInfoDialog runs here before the fields and showingTrackInfo are set; in the
    	// callback it runs after them.
    	outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = item.file;
        outer.initInfoView();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
