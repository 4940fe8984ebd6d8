package com.garrira.hassan.amardig;

/**
 * Opens dialog 2 with empty title, artist, album and description. Unlike
 * Audioplayer_1588861485_2840a82c82$17, it calls clearLookupError before the
 * fields are set.
 */
final class Audioplayer_1588861485_2840a82c82$18 implements Runnable {
	Audioplayer_1588861485_2840a82c82$18(Audioplayer_1588861485_2840a82c82 player, AudioItem item) {
		super();
		this.player = player;
		this.item = item;
		
	}
	
	final Audioplayer_1588861485_2840a82c82 player;
	final AudioItem item;
	
	@Override
	public final void run() {
		player.removeDialog(3);
		
		player.clearTrackInfo();
		
		player.clearLookupError();
		player.trackPath = item.path;
		player.trackTitle = "";
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackDescription = "";
		player.editTrackType = item.trackType;
		player.updateTrackInfo();
		player.trackInfoReady = true;
		player.showDialog(2);
	}
}
