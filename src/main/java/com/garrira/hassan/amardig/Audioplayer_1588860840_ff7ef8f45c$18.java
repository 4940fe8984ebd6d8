/*
 * Refills the player's track fields from the item alone and then opens dialog 2. This is the path
 * taken when no track info is available.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588860840_ff7ef8f45c$18 implements Runnable {

    final Audioplayer_1588860840_ff7ef8f45c player;
    final AudioItem item;
    
    Audioplayer_1588860840_ff7ef8f45c$18(Audioplayer_1588860840_ff7ef8f45c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Unlike onTrackInfo, the lookup error is cleared here before the fields are refilled.
        player.clearLookupError();
        player.trackTitle = item.title;
        // No TrackInfo reaches this path, so only title and path carry data and artist, album,
        // year and comment are always blank.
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
