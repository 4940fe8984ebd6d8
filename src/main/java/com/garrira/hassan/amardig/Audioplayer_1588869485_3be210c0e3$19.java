package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588869485_3be210c0e3$19 implements Runnable {
    final Audioplayer_1588869485_3be210c0e3 player;

    Audioplayer_1588869485_3be210c0e3$19(Audioplayer_1588869485_3be210c0e3 player) {
      this.player = player;
    }

    /**
     * Failure path: only dismisses dialog 3 and shows a long toast. No track fields are changed,
     * and trackInfoReady is not set.
     */
    @Override
    public final void run() {
      player.removeDialog(3);
      Toast.makeText(player, 
                     R.string.unable_to_get_track_info, 
                     Toast.LENGTH_LONG).show();
    }
  }
