package com.galritro.songs.amardig;

final class Audioplayer_1588857047_3275869d0a$18 implements Runnable
{
    final Audioplayer_1588857047_3275869d0a this$0;
    final AudioItem item;

    Audioplayer_1588857047_3275869d0a$18(Audioplayer_1588857047_3275869d0a audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
    	// Shows the info dialog with only this item's title and path; artist, album, year and
    	// comment stay empty.
    	this$0.removeDialog(3);
    	Audioplayer_1588857047_3275869d0a.access$5300(this$0);
    	Audioplayer_1588857047_3275869d0a.access$5500(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = item.file;
        Audioplayer_1588857047_3275869d0a.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
