package com.garrira.hassan.amardig;

final class Audioplayer_1588860840_ff7ef8f45c$16 implements PlaylistFetcher.LoadCallback {

    final Audioplayer_1588860840_ff7ef8f45c player;
    final AudioItem item;
    
    Audioplayer_1588860840_ff7ef8f45c$16(Audioplayer_1588860840_ff7ef8f45c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

	@Override
	public final void onError(String error, int code) {
		 // Only status codes ERROR_NOT_FOUND and ERROR_IO store the error text. Any other code is
		 // dropped.
		 if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO) {
			 player.lastLookupError = error;
		 }
	}

	@Override
	public final void onLoaded(DownloadResult result) { 
		// The item is passed with the result so the activity knows which track it belongs to.
		player.handleLookupResult(item, result);
	}
}
