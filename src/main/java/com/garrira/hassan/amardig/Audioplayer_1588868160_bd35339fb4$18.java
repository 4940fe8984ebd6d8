/*
 * Opens the track details dialog from the item alone: it closes dialog 3, clears earlier track
 * info and any lookup error, takes title and description from the item, leaves artist, album, year
 * and comment blank, and shows dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868160_bd35339fb4$18 implements Runnable
{
    final Audioplayer_1588868160_bd35339fb4 player;
    final AudioItem item;
    
    Audioplayer_1588868160_bd35339fb4$18(final Audioplayer_1588868160_bd35339fb4 player, final AudioItem item) {
        super();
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
        this.player.trackYear = "";
        this.player.trackComment = "";
        this.player.trackDescription = this.item.description;
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.showDialog(2);
    }
}
