package com.garrira.hassan.amardig;

final class Audioplayer_1588862122_d0c97b738d$16 implements PlaylistFetcher.LoadCallback
{
	final Audioplayer_1588862122_d0c97b738d player;
	final AudioItem item;

	Audioplayer_1588862122_d0c97b738d$16(Audioplayer_1588862122_d0c97b738d player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(DownloadResult result)
	{
		player.handleLookupResult(item, result);
	}

	@Override
	public final void onError(String error, int code)
	{
		// Only status codes ERROR_NOT_FOUND and ERROR_IO store the message; any other code is
		// ignored.
		if ((code == PlaylistFetcher.ERROR_NOT_FOUND) || (code == PlaylistFetcher.ERROR_IO))
			player.errorMessage = error;
	}
}
