package com.garrira.hassan.amardig;

final class Audioplayer_1588862122_d0c97b738d_LookupItemCallback implements PlaylistFetcher.LoadCallback
{
	final Audioplayer_1588862122_d0c97b738d outer;
	final AudioItem item;

	Audioplayer_1588862122_d0c97b738d_LookupItemCallback(Audioplayer_1588862122_d0c97b738d audioplayer_1588862122_d0c97b738d, AudioItem audioitem)
	{
		outer = audioplayer_1588862122_d0c97b738d;
		item = audioitem;
	}

	@Override
	public final void onLoaded(DownloadResult downloadresult)
	{
		outer.handleLookupResult(item, downloadresult);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only status codes -3 and -1 store the message; any other code is ignored.
		if ((i == -3) || (i == -1))
			outer.errorMessage = s;
	}
}
