package com.garrira.hassan.amardig;

final class AudioplayerActivity$16 implements TrackLookup.ItemCallback {

    final AudioplayerActivity player;
    final AudioItem item;
    
    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem) {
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
	public final void onResult(LookupResult result) { 
		// The item is passed with the result so the activity knows which track it belongs to.
		player.handleLookupResult(item, result);
	}
}
