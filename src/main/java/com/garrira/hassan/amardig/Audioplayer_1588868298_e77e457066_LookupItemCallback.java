package com.garrira.hassan.amardig;

/**
 * Lookup callback bound to one item. It passes results to the outer activity.
 */
final class Audioplayer_1588868298_e77e457066_LookupItemCallback
	implements PlaylistFetcher.LoadCallback
{

	Audioplayer_1588868298_e77e457066_LookupItemCallback(Audioplayer_1588868298_e77e457066 audioplayer_1588868298_e77e457066, AudioItem audioitem)
	{
		this.outer = audioplayer_1588868298_e77e457066;
		this.item = audioitem;
	}

	@Override
	public final void onLoaded(DownloadResult lookupresult)
	{
		// The result is handled by the outer activity for this specific item.
		outer.handleLookupResult(item, lookupresult);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only status codes -3 and -1 keep the message. All other codes are ignored.
		if (i == -3 || i == -1)
		{
			outer.lookupMessage = s;
		}
	}

	final Audioplayer_1588868298_e77e457066 outer;
	final AudioItem item;
}
