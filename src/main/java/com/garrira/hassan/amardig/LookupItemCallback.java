package com.garrira.hassan.amardig;

final class LookupItemCallback implements PlaylistFetcher.LoadCallback {
	final Audioplayer_1588862261_c2af2338a7 player;
	final AudioItem item;

	LookupItemCallback(Audioplayer_1588862261_c2af2338a7 player,  AudioItem item) {this.player = player; this.item = item;}

    @Override
    public final void onLoaded(DownloadResult result) {
    	player.handleLookupResult(item, result);
    }

    @Override
	public final void onError(String error, int code) {
    	// Only codes ERROR_NOT_FOUND and ERROR_IO record the failed URI for the activity. Any other
    	// error code is ignored.
    	switch (code) {
		case PlaylistFetcher.ERROR_NOT_FOUND:
		case PlaylistFetcher.ERROR_IO:
			player.lookupFailedUri = error;
			break;
		}
    }
  }
