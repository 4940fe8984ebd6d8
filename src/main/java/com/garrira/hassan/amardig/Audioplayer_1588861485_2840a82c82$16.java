package com.garrira.hassan.amardig;

/**
 * Load callback tied to one item. Results are handed to the player together with that item.
 */
final class Audioplayer_1588861485_2840a82c82$16 implements PlaylistFetcher.LoadCallback {
	Audioplayer_1588861485_2840a82c82$16(Audioplayer_1588861485_2840a82c82 player, AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	
	final Audioplayer_1588861485_2840a82c82 player;
	final AudioItem item;
	
	@Override
	public final void onLoaded(DownloadResult result) {
		player.handleLookupResult(item, result);
	}
	
	@Override
	public final void onError(String error, int code) {
		// Only the codes ERROR_NOT_FOUND and ERROR_IO record the error in failedTaskId, and all
		// other codes are ignored.
		if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO) {
			player.failedTaskId = error;
		}
	}
}
