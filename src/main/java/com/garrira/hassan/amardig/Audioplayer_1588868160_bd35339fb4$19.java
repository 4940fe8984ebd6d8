package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868160_bd35339fb4$19 implements Runnable
{
    final Audioplayer_1588868160_bd35339fb4 player;
    
    Audioplayer_1588868160_bd35339fb4$19(final Audioplayer_1588868160_bd35339fb4 player) {
        super();
        this.player = player;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Dialog 3 is closed first so the message is not shown behind it.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
