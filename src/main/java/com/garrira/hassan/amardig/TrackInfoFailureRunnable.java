/*
 * Closes dialog 3 on the player and shows a long toast saying track info could not be obtained; no
 * track fields change.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
	
	final Audioplayer_1588868409_561d04e813 player;
	
	TrackInfoFailureRunnable(Audioplayer_1588868409_561d04e813 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
