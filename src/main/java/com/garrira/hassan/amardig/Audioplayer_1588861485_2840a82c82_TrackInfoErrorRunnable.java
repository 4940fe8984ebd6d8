package com.garrira.hassan.amardig;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
final class Audioplayer_1588861485_2840a82c82_TrackInfoErrorRunnable implements Runnable {
	Audioplayer_1588861485_2840a82c82_TrackInfoErrorRunnable(Audioplayer_1588861485_2840a82c82 p1) {
		super();
		this.owner = p1;
	}
	
	final Audioplayer_1588861485_2840a82c82 owner;
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
