package com.garrira.hassan.amardig;

import android.widget.Toast;

/** Closes the progress dialog and reports that no track info could be got. */
final class TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer outer;

	TrackInfoErrorRunnable(Audioplayer par1Audioplayer)
	{
		outer = par1Audioplayer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG. The track fields are left as they were.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
