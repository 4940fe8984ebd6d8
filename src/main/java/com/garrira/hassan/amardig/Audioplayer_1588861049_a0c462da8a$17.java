/*
 * Dialog callback bound to one item. It closes dialog 3 and fills the player's track fields from
 * the item's title and path and from the received info, using blank strings when the info is null.
 * Then it marks the info ready, clears the lookup error and shows dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588861049_a0c462da8a$17 implements DialogCallback {
    final Audioplayer_1588861049_a0c462da8a player;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a$17(Audioplayer_1588861049_a0c462da8a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        // This runs before the field assignments below, so it cannot overwrite them.
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;
        if (info != null) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackGenre = info.genre;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.clearLookupError();
        this.player.showDialog(2);
    }
}
