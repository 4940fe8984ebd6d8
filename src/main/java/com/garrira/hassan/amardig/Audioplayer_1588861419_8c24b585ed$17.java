/*
 * Callback bound to one player and one item: when track info arrives it closes dialog 3, fills the
 * player's track fields from the item and the info, refreshes them, clears any lookup error and
 * shows dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588861419_8c24b585ed$17 implements DialogCallback {
    final Audioplayer_1588861419_8c24b585ed player;
    final AudioItem item;

    Audioplayer_1588861419_8c24b585ed$17(Audioplayer_1588861419_8c24b585ed player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;
        // A null info still opens dialog 2, with artist, album and year set to empty strings.
        if (info != null) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackYear = info.year;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackYear = "";
        }
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        this.player.updateTrackInfo();
        this.player.showTrackInfo = true;
        this.player.clearLookupError();
        this.player.showDialog(2);
    }
}
