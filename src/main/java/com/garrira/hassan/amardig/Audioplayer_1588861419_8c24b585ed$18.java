/*
 * Runnable that shows the same track display for one item with no info at all: after closing
 * dialog 3 and clearing state, it sets only the item's title and path and leaves every other track
 * field empty.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588861419_8c24b585ed$18 implements Runnable {
    final Audioplayer_1588861419_8c24b585ed player;
    final AudioItem item;

    Audioplayer_1588861419_8c24b585ed$18(Audioplayer_1588861419_8c24b585ed player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        // The lookup error is cleared before the fields are set.
        this.player.clearLookupError();
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackYear = "";
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        this.player.updateTrackInfo();
        this.player.showTrackInfo = true;
        this.player.showDialog(2);
    }
}
