/*
 * Bridges a PlaylistFetcher lookup for one AudioItem back to the player: success hands the result
 * and item to handleLookupResult, and errors may set the player's errorMessage.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588861235_55f2921c13$16 implements PlaylistFetcher.LoadCallback {
		final Audioplayer_1588861235_55f2921c13 player;
		final AudioItem item;
		Audioplayer_1588861235_55f2921c13$16(final Audioplayer_1588861235_55f2921c13 player, final AudioItem item) {
			this.player = player;
			this.item = item;
		}
		
		@Override
		public final void onLoaded(final DownloadResult result) {
			// The item captured at construction tells the player which track this result belongs
			// to.
			player.handleLookupResult(item, result);
		}
		
		@Override
		public final void onError(final String error, final int code) {
			// Only codes ERROR_NOT_FOUND and ERROR_IO record the message; other error codes are
			// ignored.
			if(code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO) {
				player.errorMessage = error;
			}
		}
	}
