package com.garrira.hassan.amardig;

/**
 * Lookup callback bound to one item. It passes results to the player.
 */
final class Audioplayer_1588868298_e77e457066$16
	implements PlaylistFetcher.LoadCallback
{

	Audioplayer_1588868298_e77e457066$16(Audioplayer_1588868298_e77e457066 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(DownloadResult result)
	{
		// The result is handled by the player for this specific item.
		player.handleLookupResult(item, result);
	}

	@Override
	public final void onError(String error, int code)
	{
		// Only status codes ERROR_NOT_FOUND and ERROR_IO keep the message. All other codes are
		// ignored.
		if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO)
		{
			player.lookupMessage = error;
		}
	}

	final Audioplayer_1588868298_e77e457066 player;
	final AudioItem item;
}
