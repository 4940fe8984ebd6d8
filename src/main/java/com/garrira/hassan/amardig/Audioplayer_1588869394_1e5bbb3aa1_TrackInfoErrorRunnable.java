package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588869394_1e5bbb3aa1_TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1588869394_1e5bbb3aa1 activity;
  Audioplayer_1588869394_1e5bbb3aa1_TrackInfoErrorRunnable(Audioplayer_1588869394_1e5bbb3aa1 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    // 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so the toast is not shown beneath it.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
