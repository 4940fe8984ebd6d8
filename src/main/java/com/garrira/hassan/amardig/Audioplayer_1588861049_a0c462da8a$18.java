/*
 * Runnable bound to one item, for when no track info is available. It closes dialog 3, clears the
 * info and any lookup error, and sets the title and path from the item with a blank artist, album,
 * genre and comment. Then it marks the info ready and shows dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588861049_a0c462da8a$18 implements Runnable {
    final Audioplayer_1588861049_a0c462da8a player;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a$18(Audioplayer_1588861049_a0c462da8a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.clearLookupError();
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.showDialog(2);
    }
}
