package com.garrira.hassan.amardig;

/**
 * Hands the lookup result and item to the outer activity, and keeps the raw response only for
 * certain codes.
 */
final class Audioplayer_1588868226_e81ae385cb_LookupItemCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588868226_e81ae385cb outer;
    final AudioItem item;

    Audioplayer_1588868226_e81ae385cb_LookupItemCallback(Audioplayer_1588868226_e81ae385cb audioplayer_1588868226_e81ae385cb, AudioItem item) {
        outer = audioplayer_1588868226_e81ae385cb;
        this.item = item;
    }

	@Override
	public final void onLoaded(DownloadResult result) {
		outer.handleLookupResult(item, result);
	}

	@Override
	public final void onError(String response, int responseCode) {
		// Only codes -3 and -1 keep the response; other codes are ignored.
		if (    (responseCode == -3)
			||	(responseCode == -1)) {
			outer.lookupResponse = response;
		}
	}

}
