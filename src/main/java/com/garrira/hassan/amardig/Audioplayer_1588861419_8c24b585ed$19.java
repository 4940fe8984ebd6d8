/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588861419_8c24b585ed$19 implements Runnable {
    final Audioplayer_1588861419_8c24b585ed player;

    Audioplayer_1588861419_8c24b585ed$19(Audioplayer_1588861419_8c24b585ed player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
