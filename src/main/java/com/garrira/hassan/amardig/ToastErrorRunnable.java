/*
 * Closes the player's dialog with id 3 and shows a long toast with the unable-to-get-track-info
 * message in its place.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
	final Audioplayer_1588862261_c2af2338a7 player;

	ToastErrorRunnable(final Audioplayer_1588862261_c2af2338a7 player) {this.player = player;}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
