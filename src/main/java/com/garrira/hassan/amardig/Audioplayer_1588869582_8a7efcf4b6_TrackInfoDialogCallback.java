package com.garrira.hassan.amardig;

final class Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588869582_8a7efcf4b6 player;
    final AudioItem item;

    Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback(
            Audioplayer_1588869582_8a7efcf4b6 player,
            AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }
    /**
     * @param info track info if available, or null if not.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {

        // Dialog 3 is removed before the track state is rebuilt and dialog 2 is shown.
        player.removeDialog( 3 );
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;

        // With null info, artist, album and genre are blank. The title and path always come from
        // the item, and the description is always blank.
        if ( info != null ) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackGenre = info.genre;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }

        this.player.trackDescription = "";
        this.player.trackPath = this.item.path;
        this.player.updateTrackInfo();
        // trackInfoReady is set before dialog 2 opens. Here clearLookupError runs after
        // updateTrackInfo, the reverse of FallbackTrackInfoRunnable.
        this.player.trackInfoReady = true;
        this.player.clearLookupError();
        this.player.showDialog( 2 
          );
    }
}
