/*
 * Fills the player's track fields once a lookup for one item returns, then swaps the progress
 * dialog 3 for the info dialog 2. A null result still opens the dialog with an empty artist, album
 * and year.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868737_4498b724fc$17 implements DialogCallback {
    final Audioplayer_1588868737_4498b724fc player;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc$17(Audioplayer_1588868737_4498b724fc player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        player.clearTrackInfo();
        // Title and path always come from the item, never from the lookup result.
        player.trackTitle = item.title;
        if (info != null) {
            player.trackArtist = info.artist;
            player.trackAlbum = info.album;
            // Sets the year, not the genre.
            player.trackYear = info.year;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        // The comment is always cleared.
        player.trackComment = "";
        player.trackPath = item.path;
        player.updateTrackInfo();
        // Set only after updateTrackInfo has run, and the lookup error is cleared after all fields
        // are filled.
        player.trackInfoReady = true;
        player.clearLookupError();
        player.showDialog(2);
    }
}
