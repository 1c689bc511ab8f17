package com.galritro.songs.amardig;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity this$0;

    AudioplayerActivity$19(AudioplayerActivity outer)
    {
        this.this$0 = outer;
    }

    /**
     * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast instead of
     * dialog 2.
     */
    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
