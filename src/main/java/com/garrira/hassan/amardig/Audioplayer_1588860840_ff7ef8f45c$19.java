/*
 * Runnable that closes dialog 3 and then shows the unable_to_get_track_info string as a long
 * toast, using the held player as the toast's context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588860840_ff7ef8f45c$19 implements Runnable {

    final Audioplayer_1588860840_ff7ef8f45c player;
    
    Audioplayer_1588860840_ff7ef8f45c$19(Audioplayer_1588860840_ff7ef8f45c player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);               
        // Dialog 3 is closed and no info dialog follows.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
