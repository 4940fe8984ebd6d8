package com.garrira.hassan.amardig;

/**
 * Forwards lookup results to the player, together with the item the lookup was started
 * for.
 */
final class ItemLookupCallback implements PlaylistFetcher.LoadCallback {
	
	final AudioItem item;
	final Audioplayer_1588868409_561d04e813 player;
	
	ItemLookupCallback(Audioplayer_1588868409_561d04e813 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(DownloadResult result) {
		player.handleLookupResult(item, result);
    }

	/**
	 * Records the failure reason for error codes ERROR_NOT_FOUND and ERROR_IO.
	 */
	@Override
	public final void onError(String error, int code) {
		// Any other code is ignored and leaves the previously stored failure reason
		// unchanged.
		switch (code) {
		case PlaylistFetcher.ERROR_NOT_FOUND:
		case PlaylistFetcher.ERROR_IO:
        	player.lookupFailureReason = error;
        	break;
		}
	}
}
