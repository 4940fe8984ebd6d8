package com.garrira.hassan.amardig;

/**
 * Fallback without track info: keeps the item's title and path and blanks artist, release and
 * track-title fields before showing dialog 2.
 */
final class Audioplayer_1588861235_55f2921c13_ShowTrackInfoRunnable implements Runnable {
		final AudioItem item;
		final Audioplayer_1588861235_55f2921c13 player;
		
		Audioplayer_1588861235_55f2921c13_ShowTrackInfoRunnable(Audioplayer_1588861235_55f2921c13 player, final AudioItem item) {
			super();
			this.player = player;
			this.item = item;
		}
		
		@Override
		public final void run() {
			player.removeDialog(3);
			player.clearTrackInfo();
			player.clearLookupError();
			player.title = item.title;
			player.artist = "";
			player.releaseYear = "";
			player.releaseId = "";
			player.trackTitle = "";
			player.imageUrl = item.path;
			player.updateTrackInfo();
			player.hasTrackInfo = true;
			player.showDialog(2);
		}
	}
