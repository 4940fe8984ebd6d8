package com.garrira.hassan.amardig;

/**
 * Shows the info dialog with only title and location. Every other field is cleared so nothing from
 * an earlier track remains.
 */
final class TrackInfoFallbackRunnable implements Runnable {
	final Audioplayer_1588862261_c2af2338a7 outer;
	final AudioItem item;

	TrackInfoFallbackRunnable(final Audioplayer_1588862261_c2af2338a7 activity, AudioItem ai) {outer = activity; item = ai;}

	@Override
	public final void run() {
		outer.removeDialog(3);

		outer.clearTrackInfo();

		outer.clearLookupError();

		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackLocation = item.path;

		outer.updateTrackInfo();

		outer.trackInfoAvailable = true;

		outer.showDialog(2);
	}
}
