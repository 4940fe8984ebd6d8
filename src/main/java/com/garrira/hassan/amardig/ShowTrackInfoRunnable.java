package com.garrira.hassan.amardig;

/**
 * Opens the track info dialog using only the item's title and path, after clearing the lookup
 * error. No lookup result is used.
 */
final class ShowTrackInfoRunnable implements Runnable {
	
	final AudioItem item;
	final Audioplayer_1588868409_561d04e813 player;
	
	ShowTrackInfoRunnable(Audioplayer_1588868409_561d04e813 player, AudioItem item) {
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
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackPath = item.path;
        player.updateTrackInfo();
        player.trackInfoReady = true;
		player.showDialog(2);
	}
}
