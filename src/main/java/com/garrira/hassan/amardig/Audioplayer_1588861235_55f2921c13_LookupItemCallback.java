package com.garrira.hassan.amardig;

/**
 * Forwards playlist fetch results for one audio item to the player.
 */
final class Audioplayer_1588861235_55f2921c13_LookupItemCallback implements PlaylistFetcher.LoadCallback {
		final Audioplayer_1588861235_55f2921c13 audioplayer;
		final AudioItem item;
		Audioplayer_1588861235_55f2921c13_LookupItemCallback(final Audioplayer_1588861235_55f2921c13 paramPlayer, final AudioItem paramAudioItem) {
			audioplayer = paramPlayer;
			item = paramAudioItem;
		}
		
		@Override
		public final void onLoaded(final DownloadResult result) {
			audioplayer.handleLookupResult(item, result);
		}
		
		@Override
		public final void onError(final String paramString, final int paramInt) {
			// Only codes -3 and -1 record the message; other error codes are ignored.
			if(paramInt == -3 || paramInt == -1) {
				audioplayer.errorMessage = paramString;
			}
		}
	}
