package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588857047_3275869d0a$19 implements Runnable
{
    final Audioplayer_1588857047_3275869d0a this$0;

    Audioplayer_1588857047_3275869d0a$19(Audioplayer_1588857047_3275869d0a audioplayer)
    {
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
    	// Dialog 3 is removed before the failure message appears.
    	this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
