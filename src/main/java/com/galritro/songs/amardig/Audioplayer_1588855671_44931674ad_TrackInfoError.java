/*
 * Error runnable for Audioplayer_1588855671_44931674ad. It holds only the activity and changes
 * none of its info fields or its flag.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

final class Audioplayer_1588855671_44931674ad_TrackInfoError
  implements Runnable
{
  final Audioplayer_1588855671_44931674ad outer;
  
  Audioplayer_1588855671_44931674ad_TrackInfoError(Audioplayer_1588855671_44931674ad activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Dialog 3 is closed before the toast.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
