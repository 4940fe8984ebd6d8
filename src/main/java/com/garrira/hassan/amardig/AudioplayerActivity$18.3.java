package com.garrira.hassan.amardig;

/**
 * Fallback that opens the details dialog without a lookup, using only the item's title and
 * description.
 */
final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        AudioplayerActivity.showTrackDetails(this.activity);
        this.activity.trackTitle = this.item.title;
        // Every field that a lookup would supply is blanked, so no values from an earlier track
        // remain.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        AudioplayerActivity.updateDisplay(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
