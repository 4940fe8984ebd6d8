/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the player as the toast's Context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868226_e81ae385cb$19 implements Runnable {
    final Audioplayer_1588868226_e81ae385cb player;

    Audioplayer_1588868226_e81ae385cb$19(Audioplayer_1588868226_e81ae385cb player) {
        this.player = player;
    }

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
