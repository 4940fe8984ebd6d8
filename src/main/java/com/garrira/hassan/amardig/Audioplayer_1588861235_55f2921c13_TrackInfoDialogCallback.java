package com.garrira.hassan.amardig;

final class Audioplayer_1588861235_55f2921c13_TrackInfoDialogCallback implements DialogCallback {
		final Audioplayer_1588861235_55f2921c13 audioplayer;
		final AudioItem item;

		Audioplayer_1588861235_55f2921c13_TrackInfoDialogCallback(Audioplayer_1588861235_55f2921c13 audioplayer, final AudioItem paramAudioItem) {
			super();
			this.audioplayer = audioplayer;
			this.item = paramAudioItem;
		}
		
		/**
		 * Clears dialog 3 and fills the player's track details. A null trackInfo blanks
		 * artist and release fields so values from the previous track are not shown.
		 */
		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			audioplayer.removeDialog(3);
			audioplayer.clearTrackInfo();
			audioplayer.title = item.title;
			
			if(trackInfo != null) {
				audioplayer.artist = trackInfo.artist;
				audioplayer.releaseYear = trackInfo.year;
				audioplayer.releaseId = trackInfo.album;
			}
			else {
				audioplayer.artist = "";
				audioplayer.releaseYear = "";
				audioplayer.releaseId = "";
			}
			
			audioplayer.trackTitle = "";
			audioplayer.imageUrl = item.path;
			audioplayer.updateTrackInfo();
			// Set even when trackInfo is null.
			audioplayer.hasTrackInfo = true;
			audioplayer.clearLookupError();
			// Shown only after the details text is made and the lookup error cleared.
			audioplayer.showDialog(2);			

		}
	}
