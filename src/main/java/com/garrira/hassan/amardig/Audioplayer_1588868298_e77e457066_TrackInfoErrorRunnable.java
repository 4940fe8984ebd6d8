package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868298_e77e457066_TrackInfoErrorRunnable
	implements Runnable
{

	Audioplayer_1588868298_e77e457066_TrackInfoErrorRunnable(Audioplayer_1588868298_e77e457066 audioplayer_1588868298_e77e457066)
	{
		this.outer = audioplayer_1588868298_e77e457066;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Closes dialog 3 first. Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1588868298_e77e457066 outer;
}
