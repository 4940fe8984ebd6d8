package com.garrira.hassan.amardig;

/**
 * Fallback that opens the details dialog without a lookup, using only the item's title and
 * description.
 */
final class Audioplayer_1588868160_bd35339fb4_ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1588868160_bd35339fb4 activity;
    final AudioItem item;
    
    Audioplayer_1588868160_bd35339fb4_ShowTrackInfoRunnable(final Audioplayer_1588868160_bd35339fb4 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.clearLookupError();
        this.activity.trackTitle = this.item.title;
        // Every field that a lookup would supply is blanked, so no values from an earlier track
        // remain.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
