package com.garrira.hassan.amardig;

/** Receives the lookup result for an audio item and hands it to the player. */
final class AudioplayerLookupItemCallback implements PlaylistFetcher.LoadCallback
{
	final Audioplayer outer;
	final AudioItem item;

	AudioplayerLookupItemCallback(Audioplayer par1Audioplayer, AudioItem item)
	{
		outer = par1Audioplayer;
		this.item = item;
	}

	@Override
	public final void onLoaded(DownloadResult lookupResult)
	{
		outer.handleLookupResult(item, lookupResult);
	}

	@Override
	public final void onError(String message, int resultCode)
	{
        // Only result codes -3 and -1 store the message. All other errors are ignored here.
        if (resultCode == -3 || resultCode == -1)
        {
            outer.errorMessage = message;
        }
	}
}
