package com.garrira.hassan.amardig;

import android.widget.Toast;

final class AudioplayerActivityTrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity this$0;

    AudioplayerActivityTrackInfoErrorRunnable(AudioplayerActivity audioplayerActivity)
    {
        this$0 = audioplayerActivity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Dialog 3 is removed first. A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
