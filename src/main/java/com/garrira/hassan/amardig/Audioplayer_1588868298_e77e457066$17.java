/*
 * Dialog callback tied to one item: on track info it swaps dialog 3 for dialog 2 after filling the
 * player's track fields from the item and the info.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868298_e77e457066$17
	implements DialogCallback
{

	Audioplayer_1588868298_e77e457066$17(Audioplayer_1588868298_e77e457066 player, AudioItem item)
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
		} else
		{
			// A null info still opens the dialog, with empty strings instead of nulls.
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}
		player.trackComment = "";
		player.trackPath = item.path;
		player.updateTrackInfo();
		player.trackInfoReady = true;
		player.clearLookupError();
		player.showDialog(2);
	}

	final Audioplayer_1588868298_e77e457066 player;
	final AudioItem item;
}
