/*
 * Runnable that removes the player's dialog with id 3, then shows a long toast on the player
 * saying track info could not be obtained.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868737_4498b724fc$19 implements Runnable {
    final Audioplayer_1588868737_4498b724fc player;

    Audioplayer_1588868737_4498b724fc$19(Audioplayer_1588868737_4498b724fc player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
