/*
 * Receives the result of a track-info lookup for one item. It closes dialog 3, fills the player's
 * track fields from the item and the result (blank when the result is null), marks the info ready
 * and opens dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588862122_d0c97b738d$17 implements DialogCallback
{
	final Audioplayer_1588862122_d0c97b738d player;
	final AudioItem item;

	Audioplayer_1588862122_d0c97b738d$17(Audioplayer_1588862122_d0c97b738d player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		player.removeDialog(3);
		player.clearTrackInfo();
		player.trackTitle = item.title;
		if (info != null)
		{
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
			player.trackGenre = info.genre;
		}
		else
		{
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}
		player.trackComment = "";
		player.trackPath = item.path;
		player.updateTrackInfo();
		// Set after updateTrackInfo and before showDialog(2).
		player.trackInfoReady = true;
		player.clearLookupError();
		player.showDialog(2);
	}
}
