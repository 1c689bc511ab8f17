package com.galritro.songs.amardig;

final class Audioplayer_1588857047_3275869d0a$17 implements TrackInfoCallback
{
    final Audioplayer_1588857047_3275869d0a this$0;
    final AudioItem item;

    Audioplayer_1588857047_3275869d0a$17(Audioplayer_1588857047_3275869d0a audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	this$0.removeDialog(3);
    	Audioplayer_1588857047_3275869d0a.access$5300(this$0);
        this$0.infoTitle = item.title;
        if (trackinfo != null)
        {
        	this$0.infoArtist = trackinfo.artist;
        	this$0.infoAlbum = trackinfo.album;
        	this$0.infoYear = trackinfo.year;
        } else
        {
        	// Cleared rather than left as they were, so a missing result never shows the previous
        	// track's artist, album and year.
        	this$0.infoArtist = "";
        	this$0.infoAlbum = "";
        	this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = item.file;
        Audioplayer_1588857047_3275869d0a.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1588857047_3275869d0a.access$5500(this$0);
        // Shown last, once every info field has been set for this item.
        this$0.showDialog(2);
    }
}
