package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95$18 implements Runnable
{
    final Audioplayer_1588868894_03beca2f95 player;
    final AudioItem item;
    
    Audioplayer_1588868894_03beca2f95$18(final Audioplayer_1588868894_03beca2f95 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    /**
     * Fills the info fields from the item alone: title and description are set and the track-info
     * fields are left empty. Unlike the listener path, clearLookupError runs before the fields are
     * filled.
     */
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
        this.player.trackDescription = this.item.description;
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.showDialog(2);
    }
}
