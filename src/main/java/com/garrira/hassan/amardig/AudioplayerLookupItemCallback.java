package com.garrira.hassan.amardig;

/** Receives the lookup result for an audio item and hands it to the player. */
final class AudioplayerLookupItemCallback implements PlaylistFetcher.LoadCallback
{
	final Audioplayer player;
	final AudioItem item;

	AudioplayerLookupItemCallback(Audioplayer player, AudioItem item)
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
        // Only result codes ERROR_NOT_FOUND and ERROR_IO store the error. All other errors are
        // ignored here.
        if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO)
        {
            player.errorMessage = error;
        }
	}
}
