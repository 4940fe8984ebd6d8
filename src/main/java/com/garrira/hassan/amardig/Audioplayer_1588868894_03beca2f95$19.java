/*
 * Failure path for the track-info dialog: unlike the other item callbacks, it changes no track
 * fields and does not show dialog 2, and it uses the player as the toast's context.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868894_03beca2f95$19 implements Runnable
{
    final Audioplayer_1588868894_03beca2f95 player;

    Audioplayer_1588868894_03beca2f95$19(final Audioplayer_1588868894_03beca2f95 player) {
        this.player = player;
    }
    
    /**
     * Removes dialog 3 and shows a long toast.
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
