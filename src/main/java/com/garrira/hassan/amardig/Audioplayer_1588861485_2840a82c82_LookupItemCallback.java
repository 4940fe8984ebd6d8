package com.garrira.hassan.amardig;

/**
 * Load callback tied to one item. Results are handed to the owner together with that item.
 */
final class Audioplayer_1588861485_2840a82c82_LookupItemCallback implements PlaylistFetcher.LoadCallback {
	Audioplayer_1588861485_2840a82c82_LookupItemCallback(Audioplayer_1588861485_2840a82c82 p1, AudioItem p2) {
		super();
		this.owner = p1;
		this.item = p2;
	}
	
	final Audioplayer_1588861485_2840a82c82 owner;
	final AudioItem item;
	
	@Override
	public final void onLoaded(DownloadResult downloadResult) {
		owner.handleLookupResult(item, downloadResult);
	}
	
	@Override
	public final void onError(String taskId, int result) {
		// Only the codes -3 and -1 record taskId as failed, and all other codes are ignored.
		if (result == -3 || result == -1) {
			owner.failedTaskId = taskId;
		}
	}
}
