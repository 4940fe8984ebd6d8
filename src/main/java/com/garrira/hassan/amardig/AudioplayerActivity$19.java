/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * obtained; it holds only the activity reference.
 */
package com.garrira.hassan.amardig;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity player;

    AudioplayerActivity$19(AudioplayerActivity player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
