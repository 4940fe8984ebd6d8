package com.garrira.hassan.amardig;

/**
 * Shows the info dialog with only title and path. Every other field is cleared so nothing from
 * an earlier track remains.
 */
final class TrackInfoFallbackRunnable implements Runnable {
	final Audioplayer_1588862261_c2af2338a7 player;
	final AudioItem item;

	TrackInfoFallbackRunnable(final Audioplayer_1588862261_c2af2338a7 player, AudioItem item) {this.player = player; this.item = item;}

	@Override
	public final void run() {
		player.removeDialog(3);

		player.clearTrackInfo();

		player.clearLookupError();

		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackPath = item.path;

		player.updateTrackInfo();

		player.trackInfoReady = true;

		player.showDialog(2);
	}
}
