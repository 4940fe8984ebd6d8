/*
 * Fallback run for one item when no tag data is available: it closes dialog 3, keeps only the
 * item's title and path, blanks every other track field, marks the info ready and opens dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588862122_d0c97b738d$18 implements Runnable
{
	final Audioplayer_1588862122_d0c97b738d player;
	final AudioItem item;

	Audioplayer_1588862122_d0c97b738d$18(Audioplayer_1588862122_d0c97b738d player, AudioItem item)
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
