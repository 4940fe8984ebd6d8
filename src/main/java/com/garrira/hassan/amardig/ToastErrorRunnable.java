package com.garrira.hassan.amardig;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
	final Audioplayer_1588862261_c2af2338a7 outer;

	ToastErrorRunnable(final Audioplayer_1588862261_c2af2338a7 activity) {outer = activity;}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// Duration 1 equals Toast.LENGTH_LONG, so the message stays up longer.
		Toast localToast1 = Toast.makeText(outer, R.string.unable_to_get_track_info, 1);
		localToast1.show();
	}
}
