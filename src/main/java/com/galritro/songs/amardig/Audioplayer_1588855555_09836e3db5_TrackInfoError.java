/*
 * Error runnable for Audioplayer_1588855555_09836e3db5 that abandons the info dialog for this
 * request.
 */
package com.galritro.songs.amardig;

import android.widget.Toast;

/**
 * Holds only the activity, because reporting the failure needs nothing from the item.
 */
final class Audioplayer_1588855555_09836e3db5_TrackInfoError
  implements Runnable
{
  final Audioplayer_1588855555_09836e3db5 outer;
  
  Audioplayer_1588855555_09836e3db5_TrackInfoError(Audioplayer_1588855555_09836e3db5 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    // Closes dialog 3 and shows a long toast. No track info fields are changed.
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
