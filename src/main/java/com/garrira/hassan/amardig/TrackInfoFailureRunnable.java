package com.garrira.hassan.amardig;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
	
	final Audioplayer_1588868409_561d04e813 mActivity;
	
	TrackInfoFailureRunnable(Audioplayer_1588868409_561d04e813 activity) {
		mActivity = activity;
	}
	
	@Override
	public final void run() {
		@SuppressWarnings("deprecation")
		Audioplayer_1588868409_561d04e813 activity = mActivity;
		// Dismisses dialog 3 and shows a long toast instead of the info dialog.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
