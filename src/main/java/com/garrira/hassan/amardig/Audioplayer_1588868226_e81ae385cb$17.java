/*
 * Dialog callback that, once track info arrives, closes dialog 3, clears the player's track fields
 * and refills them from the item's title and path and from the tag info, with blanks when the info
 * is null. It then refreshes the display, marks the info ready and opens dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868226_e81ae385cb$17 implements DialogCallback {

    final Audioplayer_1588868226_e81ae385cb player;
    final AudioItem item;

    Audioplayer_1588868226_e81ae385cb$17(Audioplayer_1588868226_e81ae385cb player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		player.clearTrackInfo();

		player.trackTitle = item.title;

		if (info != null) {
			player.trackArtist = info.artist;
			player.tagTitle = info.title;
			player.trackAlbum = info.album;
		} else {
			player.trackArtist = "";
			player.tagTitle = "";
			player.trackAlbum = "";
		}

		player.trackComment = "";
		player.trackPath = item.path;

		player.updateTrackInfo();
		player.trackInfoReady = true;
		player.clearLookupError();
		player.showDialog(2);
	}

}
