package com.garrira.hassan.amardig;

final class TrackInfoCallback implements DialogCallback {
	final Audioplayer_1588862261_c2af2338a7 outer;
	final AudioItem item;

	TrackInfoCallback(final Audioplayer_1588862261_c2af2338a7 activity, final AudioItem ai) {outer = activity; item = ai;}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		outer.removeDialog(3);

		outer.clearTrackInfo();

		outer.trackTitle = item.title;

		// Without track info, artist, album and genre become empty strings, so values from the
		// previous track are not shown.
		if (paramTrackInfo != null) {
			outer.trackArtist = paramTrackInfo.artist;
			outer.trackAlbum = paramTrackInfo.album;
			outer.trackGenre = paramTrackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}

		outer.trackComment = "";
		outer.trackLocation = item.path;

		outer.updateTrackInfo();

		// Set only after the dialog fields are filled and updated.
		outer.trackInfoAvailable = true;

		outer.clearLookupError();

		outer.showDialog(2);
	}
}
