package com.garrira.hassan.amardig;

/**
 * Fallback without track info: keeps the item's title and path and blanks artist, release and
 * track-title fields before showing dialog 2.
 */
final class Audioplayer_1588861235_55f2921c13_ShowTrackInfoRunnable implements Runnable {
		final AudioItem item;
		final Audioplayer_1588861235_55f2921c13 audioplayer;
		
		Audioplayer_1588861235_55f2921c13_ShowTrackInfoRunnable(Audioplayer_1588861235_55f2921c13 audioplayer, final AudioItem paramAudioItem) {
			super();
			this.audioplayer = audioplayer;
			item = paramAudioItem;
		}
		
		@Override
		public final void run() {
			audioplayer.removeDialog(3);
			audioplayer.clearTrackInfo();
			audioplayer.clearLookupError();
			audioplayer.title = item.title;
			audioplayer.artist = "";
			audioplayer.releaseYear = "";
			audioplayer.releaseId = "";
			audioplayer.trackTitle = "";
			audioplayer.imageUrl = item.path;
			audioplayer.updateTrackInfo();
			audioplayer.hasTrackInfo = true;
			audioplayer.showDialog(2);
		}
	}
