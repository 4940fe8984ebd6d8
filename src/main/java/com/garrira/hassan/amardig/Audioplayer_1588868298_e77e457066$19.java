/*
 * Runnable for when track info can't be fetched: it removes dialog 3 and shows the user a long
 * toast.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868298_e77e457066$19
	implements Runnable
{

	Audioplayer_1588868298_e77e457066$19(Audioplayer_1588868298_e77e457066 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		// Closes dialog 3 first.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1588868298_e77e457066 player;
}
