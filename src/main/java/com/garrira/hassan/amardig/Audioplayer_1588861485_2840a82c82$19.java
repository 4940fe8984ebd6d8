/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, as a Runnable the
 * player can run.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588861485_2840a82c82$19 implements Runnable {
	Audioplayer_1588861485_2840a82c82$19(Audioplayer_1588861485_2840a82c82 player) {
		super();
		this.player = player;
	}
	
	final Audioplayer_1588861485_2840a82c82 player;
	
	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
