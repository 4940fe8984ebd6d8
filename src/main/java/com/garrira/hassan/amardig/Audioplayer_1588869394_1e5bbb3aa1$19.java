package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588869394_1e5bbb3aa1$19 implements Runnable {
  final Audioplayer_1588869394_1e5bbb3aa1 player;
  Audioplayer_1588869394_1e5bbb3aa1$19(Audioplayer_1588869394_1e5bbb3aa1 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    // Dialog 3 is removed first, so the toast is not shown beneath it.
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
