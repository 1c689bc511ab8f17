package com.galritro.songs.amardig;

final class Audioplayer_1588855878_2f6933796d$18 implements Runnable {

    final Audioplayer_1588855878_2f6933796d outer; final AudioItem item;

    Audioplayer_1588855878_2f6933796d$18(Audioplayer_1588855878_2f6933796d outer, AudioItem nae) {

        this.outer = outer;
        item = nae;
    };

    @Override
    public final void run() {

        // Like the success path, but every detail except title and path is cleared. Here
        // access$5500 runs before the fields are set.
        outer.removeDialog(3);
        Audioplayer_1588855878_2f6933796d.access$5300(outer);
        Audioplayer_1588855878_2f6933796d.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = item.file;
        Audioplayer_1588855878_2f6933796d.access$5100(outer);
        outer.infoDialogShown = true;
        outer.showDialog(2);
    }
}
