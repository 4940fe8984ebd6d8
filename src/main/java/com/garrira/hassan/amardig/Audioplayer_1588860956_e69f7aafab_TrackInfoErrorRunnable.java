package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588860956_e69f7aafab_TrackInfoErrorRunnable
  implements Runnable
{

  Audioplayer_1588860956_e69f7aafab_TrackInfoErrorRunnable(Audioplayer_1588860956_e69f7aafab audioplayerexe)
  {
    this$0 = audioplayerexe;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. No track-info dialog is shown on this path.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }

  final Audioplayer_1588860956_e69f7aafab this$0;
}
