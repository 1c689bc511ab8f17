/*
 * Runnable for a failed lookup: it removes dialog 3 and shows a long toast reporting that track
 * info could not be obtained, leaving the info fields and trackInfoReady as they were.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final 
  class Audioplayer_1588856872_d469487caa_TrackInfoError
  implements Runnable
{
  Audioplayer_1588856872_d469487caa_TrackInfoError(Audioplayer_1588856872_d469487caa audioplayer) {
    this.audioplayer = audioplayer;
  }
  final Audioplayer_1588856872_d469487caa audioplayer;
  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
      .show();
  }
}
