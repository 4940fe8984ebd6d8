/*
 * Runnable that closes dialog 3 and fills the player's track fields from the item's title and path
 * only, leaving artist, tag title, album and comment empty. It then marks the info ready and opens
 * dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868226_e81ae385cb$18 implements Runnable {

    final Audioplayer_1588868226_e81ae385cb player;
    final AudioItem item;

    Audioplayer_1588868226_e81ae385cb$18(Audioplayer_1588868226_e81ae385cb player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.clearLookupError();
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.tagTitle = "";
		player.trackAlbum = "";
		player.trackComment = "";
		player.trackPath = item.path;
		player.updateTrackInfo();
		player.trackInfoReady = true;
		player.showDialog(2);
	}

}
