package com.garrira.hassan.amardig;

/**
 * Opens the track info dialog using only the item's title and path, after clearing the lookup
 * error. No lookup result is used.
 */
final class ShowTrackInfoRunnable implements Runnable {
	
	final AudioItem mItem;
	final Audioplayer_1588868409_561d04e813 mActivity;
	
	ShowTrackInfoRunnable(Audioplayer_1588868409_561d04e813 activity, AudioItem item) {
		mActivity = activity;
		mItem = item;
	}
	
	@Override
	public final void run() {
		@SuppressWarnings("deprecation")
		Audioplayer_1588868409_561d04e813 activity = mActivity;
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.clearLookupError();
		activity.infoTitle = mItem.title;
		activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoPath = mItem.path;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}
