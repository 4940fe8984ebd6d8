package com.garrira.hassan.amardig;

final class Audioplayer_1588860840_ff7ef8f45c_LookupItemCallback implements PlaylistFetcher.LoadCallback {

    final Audioplayer_1588860840_ff7ef8f45c player;
    final AudioItem item;
    
    Audioplayer_1588860840_ff7ef8f45c_LookupItemCallback(Audioplayer_1588860840_ff7ef8f45c activity, AudioItem audioitem) {
        player = activity;
        item = audioitem;
    }

	@Override
	public final void onError(String error, int checkStatus) {
		 // Only status codes -3 and -1 store the error text. Any other code is dropped.
		 if (checkStatus == -3 || checkStatus == -1) {
			 player.lastLookupError = error;
		 }
	}

	@Override
	public final void onLoaded(DownloadResult result) { 
		// The item is passed with the result so the activity knows which track it belongs to.
		player.handleLookupResult(item, result);
	}
}
