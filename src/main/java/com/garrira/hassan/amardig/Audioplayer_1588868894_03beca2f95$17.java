/*
 * Dialog callback that fills the player's track fields for one item from a TrackInfo, refreshes
 * the display, then clears the lookup error and shows dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95$17 implements DialogCallback {
    final Audioplayer_1588868894_03beca2f95 player;
    final AudioItem item;

    Audioplayer_1588868894_03beca2f95$17(final Audioplayer_1588868894_03beca2f95 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * A null info leaves artist, album and genre empty. The comment is always cleared, and
     * title and description come from the item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed first, and dialog 2 is shown only after the fields are filled and
        // trackInfoReady is set.
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;
        if (info != null) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackGenre = info.genre;
        }
        else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackDescription = this.item.description;
        // updateTrackInfo runs after every field is assigned, so it sees the complete set.
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.clearLookupError();
        this.player.showDialog(2);
    }
}
