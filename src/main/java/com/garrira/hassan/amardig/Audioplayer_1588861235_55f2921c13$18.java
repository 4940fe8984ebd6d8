package com.garrira.hassan.amardig;

/**
 * Fallback without track info: keeps the item's title and path and blanks artist, year, album
 * and comment fields before showing dialog 2.
 */
final class Audioplayer_1588861235_55f2921c13$18 implements Runnable {
		final AudioItem item;
		final Audioplayer_1588861235_55f2921c13 player;
		
		Audioplayer_1588861235_55f2921c13$18(Audioplayer_1588861235_55f2921c13 player, final AudioItem item) {
			super();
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
			player.trackYear = "";
			player.trackAlbum = "";
			player.trackComment = "";
			player.trackPath = item.path;
			player.updateTrackInfo();
			player.trackInfoReady = true;
			player.showDialog(2);
		}
	}
