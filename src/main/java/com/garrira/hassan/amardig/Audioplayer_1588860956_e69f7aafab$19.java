/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the player
 * as the toast's Context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588860956_e69f7aafab$19
  implements Runnable
{

  Audioplayer_1588860956_e69f7aafab$19(Audioplayer_1588860956_e69f7aafab player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    // No track-info dialog is shown on this path.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audioplayer_1588860956_e69f7aafab player;
}
