/*
 * Dialog callback that, once track info arrives, closes dialog 3 and refills the player's track
 * fields from the item and the info. It then updates the player, clears the lookup error and opens
 * dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588860840_ff7ef8f45c$17 implements DialogCallback {

    final Audioplayer_1588860840_ff7ef8f45c player;
    final AudioItem item;
    
    Audioplayer_1588860840_ff7ef8f45c$17(Audioplayer_1588860840_ff7ef8f45c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
        player.clearTrackInfo();
        player.trackTitle = item.title;
        // Without info, artist, album and year are set to empty strings, not left null.
        if (info != null) {
            player.trackArtist = info.artist;
            player.trackAlbum = info.album;
            player.trackYear = info.year;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackComment = "";
        player.trackPath = item.path;
        player.updateTrackInfo();
        // The ready flag is set only after all fields are filled, just before the lookup error is
        // cleared and dialog 2 opens.
        player.trackInfoReady = true;
        player.clearLookupError();
        player.showDialog(2);	
	}
}
