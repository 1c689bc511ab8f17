package com.galritro.songs.amardig;

/**
 * Passes the loaded media info for the captured item to the activity. Only error codes -3 and -1
 * keep their message; other errors are dropped.
 */
final class AudioplayerActivity$16 implements MediaInfoLoader.LoadListener
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$16(AudioplayerActivity outer, AudioItem item)
    {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo)
    {
        AudioplayerActivity.access$3300(this.this$0, this.val$item, mediaInfo);
    }

    @Override
    public final void onError(String errorMessage, int errorCode)
    {
        if ((errorCode == -3) || (errorCode == -1)) {
            this.this$0.lastErrorMessage = errorMessage;
        }
    }
}
