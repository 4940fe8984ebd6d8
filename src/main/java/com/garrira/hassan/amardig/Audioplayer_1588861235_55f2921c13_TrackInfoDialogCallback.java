package com.garrira.hassan.amardig;

final class Audioplayer_1588861235_55f2921c13_TrackInfoDialogCallback implements DialogCallback {
		final Audioplayer_1588861235_55f2921c13 player;
		final AudioItem item;

		Audioplayer_1588861235_55f2921c13_TrackInfoDialogCallback(Audioplayer_1588861235_55f2921c13 player, final AudioItem item) {
			super();
			this.player = player;
			this.item = item;
		}
		
		/**
		 * Clears dialog 3 and fills the player's track details. A null trackInfo blanks
		 * artist and release fields so values from the previous track are not shown.
		 */
		@Override
		public final void onTrackInfo(final TrackInfo info) {
			player.removeDialog(3);
			player.clearTrackInfo();
			player.title = item.title;
			
			if(info != null) {
				player.artist = info.artist;
				player.releaseYear = info.year;
				player.releaseId = info.album;
			}
			else {
				player.artist = "";
				player.releaseYear = "";
				player.releaseId = "";
			}
			
			player.trackTitle = "";
			player.imageUrl = item.path;
			player.updateTrackInfo();
			// Set even when info is null.
			player.hasTrackInfo = true;
			player.clearLookupError();
			// Shown only after the details text is made and the lookup error cleared.
			player.showDialog(2);			

		}
	}
