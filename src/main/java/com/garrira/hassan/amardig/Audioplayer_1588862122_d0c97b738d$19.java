/*
 * Closes dialog 3 and shows a long toast using the unable_to_get_track_info string, with the
 * player as the context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588862122_d0c97b738d$19 implements Runnable
{
	final Audioplayer_1588862122_d0c97b738d player;

	Audioplayer_1588862122_d0c97b738d$19(Audioplayer_1588862122_d0c97b738d player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
