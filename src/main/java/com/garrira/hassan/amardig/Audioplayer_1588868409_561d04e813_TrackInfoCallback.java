package com.garrira.hassan.amardig;

final class Audioplayer_1588868409_561d04e813_TrackInfoCallback implements DialogCallback {
	
	final AudioItem mItem;
	final Audioplayer_1588868409_561d04e813 mActivity;
	
	Audioplayer_1588868409_561d04e813_TrackInfoCallback(Audioplayer_1588868409_561d04e813 activity, AudioItem item) {
		mActivity = activity;
		mItem = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		@SuppressWarnings("deprecation")
		Audioplayer_1588868409_561d04e813 activity = mActivity;
		// Dialog 3 is removed before the fields are reset and dialog 2 is shown.
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.infoTitle = mItem.title;
        if (trackInfo != null) {
        	activity.infoArtist = trackInfo.artist;
        	activity.infoAlbum = trackInfo.album;
        	activity.infoGenre = trackInfo.genre;
        } else {
        	// A null result still opens the dialog, showing the item's title and path with empty
        	// artist, album and genre.
        	activity.infoArtist = "";
        	activity.infoAlbum = "";
        	activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoPath = mItem.path;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
        activity.clearLookupError();
        activity.showDialog(2);
    }
}
