package com.garrira.hassan.amardig;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

    final AudioplayerActivity player;
    
    AudioplayerActivity$19(AudioplayerActivity activity) {
        player = activity;
    }

    @Override
    public final void run() {
        player.removeDialog(3);               
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is closed and no info dialog follows.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
