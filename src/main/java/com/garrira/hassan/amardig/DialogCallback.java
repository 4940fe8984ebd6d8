package com.garrira.hassan.amardig;

/**
 * Receives the tags of a track, or null when it has none, to show them in the details dialog.
 */
interface DialogCallback {
    void onTrackInfo(TrackInfo info);
}
