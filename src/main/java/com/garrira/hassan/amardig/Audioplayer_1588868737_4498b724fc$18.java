package com.garrira.hassan.amardig;

/**
 * Fallback that shows the info dialog with only the title and path; every other field is left
 * empty.
 */
final class Audioplayer_1588868737_4498b724fc$18 implements Runnable {
    final Audioplayer_1588868737_4498b724fc player;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc$18(Audioplayer_1588868737_4498b724fc player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Here the lookup error is cleared before the fields are set, unlike
        // Audioplayer_1588868737_4498b724fc$17.
        player.clearLookupError();
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackPath = item.path;
        player.updateTrackInfo();
        player.trackInfoReady = true;
        player.showDialog(2);
    }
}
