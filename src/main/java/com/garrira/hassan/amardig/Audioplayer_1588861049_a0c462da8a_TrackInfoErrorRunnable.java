package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588861049_a0c462da8a_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588861049_a0c462da8a activity;

    Audioplayer_1588861049_a0c462da8a_TrackInfoErrorRunnable(Audioplayer_1588861049_a0c462da8a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
