package com.garrira.hassan.amardig;

/**
 * This sets the same state Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback sets for null
 * info, using only the item's title and path.
 */
final class FallbackTrackInfoRunnable implements Runnable {
    final Audioplayer_1588869582_8a7efcf4b6 player;
    final AudioItem item;
    FallbackTrackInfoRunnable(Audioplayer_1588869582_8a7efcf4b6 player,
            AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }
    @Override
    public final void run() {
        player.removeDialog( 3 );
        this.player.clearTrackInfo();
        // Here clearLookupError runs before the fields are filled, and updateTrackInfo runs after.
        this.player.clearLookupError();

        // fallback: show the track without metadata
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackDescription = "";
        this.player.trackPath = this.item.path;
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.showDialog( 2 );
    }
}
