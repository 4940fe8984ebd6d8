/*
 * Takes the track-info result for one audio item and copies it into the player's track fields. It
 * then swaps dialog 3 for dialog 2, with the lookup error cleared.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868409_561d04e813_TrackInfoCallback implements DialogCallback {
	
	final AudioItem item;
	final Audioplayer_1588868409_561d04e813 player;
	
	Audioplayer_1588868409_561d04e813_TrackInfoCallback(Audioplayer_1588868409_561d04e813 player, AudioItem item) {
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
        // Set only after updateTrackInfo has run on the filled fields.
        player.trackInfoReady = true;
        player.clearLookupError();
        player.showDialog(2);
    }
}
