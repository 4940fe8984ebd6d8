package com.garrira.hassan.amardig;

/**
 * This sets the same state Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback sets for null
 * info, using only the item's title and URL.
 */
final class FallbackTrackInfoRunnable implements Runnable {
    final Audioplayer_1588869582_8a7efcf4b6 activity;
    final AudioItem item;
    FallbackTrackInfoRunnable(Audioplayer_1588869582_8a7efcf4b6 activity,
            AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    @Override
    public final void run() {
        activity.removeDialog( 3 );
        this.activity.clearTrackInfo();
        // Here clearLookupError runs before the fields are filled, and updateTrackInfo runs after.
        this.activity.clearLookupError();

        // fallback: show the track without metadata
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackDescription = "";
        this.activity.trackUrl = this.item.path;
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog( 2 );
    }
}
