/*
 * Runs when track info can't be fetched: closes dialog 3 and shows a long toast with the
 * unable-to-get-track-info message over the player.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588861235_55f2921c13$19 implements Runnable {
		final Audioplayer_1588861235_55f2921c13 player;
		
		Audioplayer_1588861235_55f2921c13$19(Audioplayer_1588861235_55f2921c13 player) {
			super();
			this.player = player;
		}
		
		@Override
		public final void run() {
			player.removeDialog(3);
			Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
