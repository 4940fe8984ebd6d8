/*
 * Displays track info built only from the audio item's title and path, closing dialog 3,
 * refreshing the player's fields and marking them ready before showing dialog 2.
 */
package com.garrira.hassan.amardig;

/** Shows the track info dialog with only the item's own data. */
final class AudioplayerShowTrackInfoRunnable implements Runnable
{
	final Audioplayer player;
	final AudioItem item;

	AudioplayerShowTrackInfoRunnable(Audioplayer player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		player.clearTrackInfo();
		player.clearLookupError();
		player.trackTitle = item.title;
		// Fields the item does not carry are set to empty strings rather than null.
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackComment = "";
		player.trackPath = item.path;
		player.updateTrackInfo();
		player.trackInfoReady = true;

		player.showDialog(2);
	}
}
