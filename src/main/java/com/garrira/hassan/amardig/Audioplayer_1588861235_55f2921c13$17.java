package com.garrira.hassan.amardig;

final class Audioplayer_1588861235_55f2921c13$17 implements DialogCallback {
		final Audioplayer_1588861235_55f2921c13 player;
		final AudioItem item;

		Audioplayer_1588861235_55f2921c13$17(Audioplayer_1588861235_55f2921c13 player, final AudioItem item) {
			super();
			this.player = player;
			this.item = item;
		}
		
		/**
		 * Clears dialog 3 and fills the player's track details. A null info blanks
		 * artist, year and album fields so values from the previous track are not shown.
		 */
		@Override
		public final void onTrackInfo(final TrackInfo info) {
			player.removeDialog(3);
			player.clearTrackInfo();
			player.trackTitle = item.title;
			
			if(info != null) {
				player.trackArtist = info.artist;
				player.trackYear = info.year;
				player.trackAlbum = info.album;
			}
			else {
				player.trackArtist = "";
				player.trackYear = "";
				player.trackAlbum = "";
			}
			
			player.trackComment = "";
			player.trackPath = item.path;
			player.updateTrackInfo();
			// Set even when info is null.
			player.trackInfoReady = true;
			player.clearLookupError();
			// Shown only after the details text is made and the lookup error cleared.
			player.showDialog(2);			

		}
	}
