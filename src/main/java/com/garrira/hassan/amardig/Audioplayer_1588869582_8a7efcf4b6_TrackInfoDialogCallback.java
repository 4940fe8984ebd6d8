package com.garrira.hassan.amardig;

final class Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588869582_8a7efcf4b6 activity;
    final AudioItem item;

    Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback(
            Audioplayer_1588869582_8a7efcf4b6 activity,
            AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    /**
     * @param info track info if available, or null if not.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {

        // Dialog 3 is removed before the track state is rebuilt and dialog 2 is shown.
        activity.removeDialog( 3 );
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;

        // With null info, artist, album and genre are blank. The title and URL always come from
        // the item, and the description is always blank.
        if ( info != null ) {
            this.activity.trackArtist = info.artist;
            this.activity.trackAlbum = info.album;
            this.activity.trackGenre = info.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }

        this.activity.trackDescription = "";
        this.activity.trackUrl = this.item.path;
        this.activity.updateTrackInfo();
        // trackInfoReady is set before dialog 2 opens. Here clearLookupError runs after
        // updateTrackInfo, the reverse of FallbackTrackInfoRunnable.
        this.activity.trackInfoReady = true;
        this.activity.clearLookupError();
        this.activity.showDialog( 2 
          );
    }
}
