package com.garrira.hassan.amardig;

/**
 * Hands the lookup result and item to the player, and keeps the raw response only for
 * certain codes.
 */
final class Audioplayer_1588868226_e81ae385cb$16 implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588868226_e81ae385cb player;
    final AudioItem item;

    Audioplayer_1588868226_e81ae385cb$16(Audioplayer_1588868226_e81ae385cb player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

	@Override
	public final void onLoaded(DownloadResult result) {
		player.handleLookupResult(item, result);
	}

	@Override
	public final void onError(String error, int code) {
		// Only codes ERROR_NOT_FOUND and ERROR_IO keep the error; other codes are ignored.
		if (    (code == PlaylistFetcher.ERROR_NOT_FOUND)
			||	(code == PlaylistFetcher.ERROR_IO)) {
			player.lookupResponse = error;
		}
	}

}
