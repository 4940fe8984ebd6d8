/*
 * Fills the player's track fields from looked-up info and opens dialog 2, after closing dialog 3.
 * Title and path come from the item; artist, album and genre come from info, or are empty when
 * info is null; the comment is always empty.
 */
package com.garrira.hassan.amardig;

final class TrackInfoCallback implements DialogCallback {
	final Audioplayer_1588862261_c2af2338a7 player;
	final AudioItem item;

	TrackInfoCallback(final Audioplayer_1588862261_c2af2338a7 player, final AudioItem item) {this.player = player; this.item = item;}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);

		player.clearTrackInfo();

		player.trackTitle = item.title;

		if (info != null) {
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
			player.trackGenre = info.genre;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}

		player.trackComment = "";
		player.trackPath = item.path;

		player.updateTrackInfo();

		// Set only after updateTrackInfo has applied the new fields.
		player.trackInfoReady = true;

		player.clearLookupError();

		player.showDialog(2);
	}
}
