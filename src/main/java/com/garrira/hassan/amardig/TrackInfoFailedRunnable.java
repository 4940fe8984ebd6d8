/*
 * Closes dialog 3 on the given player, then shows a long toast with the unable_to_get_track_info
 * string, using the player as the toast's context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1588869582_8a7efcf4b6 player;
    TrackInfoFailedRunnable(Audioplayer_1588869582_8a7efcf4b6 player) {
        super();
        this.player = player;
    }
    @Override
    public final void run() {
        player.removeDialog( 3 );
        Toast.makeText(
                player,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG ).show();
    }
}
