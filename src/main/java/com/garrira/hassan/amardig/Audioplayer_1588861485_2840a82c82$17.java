/*
 * Once track info for one item arrives, closes dialog 3, resets the player's track fields and
 * fills them from the info and the item, marks the info ready, clears any lookup error and opens
 * dialog 2.
 */
package com.garrira.hassan.amardig;

/**
 * Fills the player's track fields for this item and opens dialog 2.
 */
final class Audioplayer_1588861485_2840a82c82$17 implements DialogCallback {
	Audioplayer_1588861485_2840a82c82$17(Audioplayer_1588861485_2840a82c82 player, AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	
	final Audioplayer_1588861485_2840a82c82 player;
	final AudioItem item;
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		
		player.clearTrackInfo();
		player.trackPath = item.path;
		// A null info still opens dialog 2, with empty title, artist and album.
		if (info != null) {
			player.trackTitle = info.title;
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
		} else {
			player.trackTitle = "";
			player.trackArtist = "";
			player.trackAlbum = "";
		}
		player.trackDescription = "";
		player.editTrackType = item.trackType;
		player.updateTrackInfo();
		player.trackInfoReady = true;
		player.clearLookupError();
		player.showDialog(2);
	}
}
