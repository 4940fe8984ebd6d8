package com.garrira.hassan.amardig;

final class LookupItemCallback implements PlaylistFetcher.LoadCallback {
	final Audioplayer_1588862261_c2af2338a7 outer;
	final AudioItem item;

	LookupItemCallback(Audioplayer_1588862261_c2af2338a7 activity,  AudioItem ai) {outer = activity; item = ai;}

    @Override
    public final void onLoaded(DownloadResult paramLookupResult) {
    	outer.handleLookupResult(item, paramLookupResult);
    }

    @Override
	public final void onError(String itemUri, int statusCode) {
    	// Only codes -3 and -1 record the failed URI for the activity. Any other error code is
    	// ignored.
    	switch (statusCode) {
		case -3:
		case -1:
			outer.lookupFailedUri = itemUri;
			break;
		}
    }
  }
