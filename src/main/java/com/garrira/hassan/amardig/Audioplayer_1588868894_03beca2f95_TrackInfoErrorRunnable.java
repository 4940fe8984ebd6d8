package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868894_03beca2f95_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1588868894_03beca2f95 this$0;

    Audioplayer_1588868894_03beca2f95_TrackInfoErrorRunnable(final Audioplayer_1588868894_03beca2f95 this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Removes dialog 3 and shows a long toast, since the toast duration 1 is LENGTH_LONG.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
