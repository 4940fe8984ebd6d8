package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588861419_8c24b585ed_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588861419_8c24b585ed this$0;

    Audioplayer_1588861419_8c24b585ed_TrackInfoErrorRunnable(Audioplayer_1588861419_8c24b585ed activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
