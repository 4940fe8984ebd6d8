package com.garrira.hassan.amardig;

import android.widget.Toast;

final class Audioplayer_1588868160_bd35339fb4_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1588868160_bd35339fb4 activity;
    
    Audioplayer_1588868160_bd35339fb4_TrackInfoErrorRunnable(final Audioplayer_1588868160_bd35339fb4 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // A flag value of 1 is Toast.LENGTH_LONG. Dialog 3 is closed first so the message is not
        // shown behind it.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
