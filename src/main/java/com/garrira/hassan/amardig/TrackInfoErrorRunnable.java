package com.garrira.hassan.amardig;

import android.widget.Toast;

/** Closes the progress dialog and reports that no track info could be got. */
final class TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer player;

	TrackInfoErrorRunnable(Audioplayer player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		// The track fields are left as they were.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
