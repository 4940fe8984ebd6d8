/*
 * Runnable tied to one item that shows dialog 2 with only the item's title and path, leaving the
 * other track fields empty.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868298_e77e457066$18
	implements Runnable
{

	Audioplayer_1588868298_e77e457066$18(Audioplayer_1588868298_e77e457066 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		player.clearTrackInfo();
		// Here clearLookupError runs before the fields are filled, the reverse of the listener's order.
		player.clearLookupError();
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackPath = item.path;
		// trackInfoReady is set only after updateTrackInfo has used the filled fields.
		player.updateTrackInfo();
		player.trackInfoReady = true;
		player.showDialog(2);
	}

	final Audioplayer_1588868298_e77e457066 player;
	final AudioItem item;
}
