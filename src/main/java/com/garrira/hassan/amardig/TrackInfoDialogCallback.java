/*
 * Fills the player's track fields from a received TrackInfo plus the audio item's title and path,
 * marks them ready, clears the lookup error and shows dialog 2 after closing dialog 3.
 */
package com.garrira.hassan.amardig;

/** Fills the track info fields from the received info and shows the track info dialog. */
final class TrackInfoDialogCallback implements DialogCallback
{
	final Audioplayer player;
	final AudioItem item;

	TrackInfoDialogCallback(Audioplayer player, AudioItem item)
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

		// A null info falls back to empty strings, so artist, album and year are never left null.
		if (info != null)
		{
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
			player.trackYear = info.year;
		}
		else
		{
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackComment = "";
		player.trackPath = item.path;
		player.updateTrackInfo();
		player.trackInfoReady = true;

		player.clearLookupError();

		player.showDialog(2);
	}
}
