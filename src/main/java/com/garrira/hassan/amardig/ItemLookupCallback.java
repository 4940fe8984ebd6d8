package com.garrira.hassan.amardig;

/**
 * Forwards lookup results to the activity, together with the item the lookup was started
 * for.
 */
final class ItemLookupCallback implements PlaylistFetcher.LoadCallback {
	
	final AudioItem mItem;
	final Audioplayer_1588868409_561d04e813 mActivity;
	
	ItemLookupCallback(Audioplayer_1588868409_561d04e813 activity, AudioItem item) {
		mActivity = activity;
		mItem = item;
	}
	
	@Override
	public final void onLoaded(DownloadResult result) {
		@SuppressWarnings("deprecation")
		Audioplayer_1588868409_561d04e813 activity = mActivity;
    	activity.handleLookupResult(mItem, result);
    }

	/**
	 * Records the failure reason for error codes -3 and -1.
	 */
	@Override
	public final void onError(String failureReason, int sourceId) {
		// Any other source id is ignored and leaves the previously stored failure reason
		// unchanged.
		switch (sourceId) {
		case -3:
		case -1:
			@SuppressWarnings("deprecation")
			Audioplayer_1588868409_561d04e813 activity = mActivity;
        	activity.lookupFailureReason = failureReason;
        	break;
		}
	}
}
