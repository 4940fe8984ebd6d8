package com.garrira.hassan.amardig;

/**
 * Fills the owner's edit fields for this item and opens dialog 2.
 */
final class Audioplayer_1588861485_2840a82c82_TrackInfoDialogCallback implements DialogCallback {
	Audioplayer_1588861485_2840a82c82_TrackInfoDialogCallback(Audioplayer_1588861485_2840a82c82 p1, AudioItem p2) {
		super();
		this.owner = p1;
		this.item = p2;
	}
	
	final Audioplayer_1588861485_2840a82c82 owner;
	final AudioItem item;
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		
		owner.clearTrackInfo();
		owner.editPath = item.path;
		// Without track info, title, artist and album start empty. Path and track type always come
		// from the item.
		if (trackInfo != null) {
			owner.editTitle = trackInfo.title;
			owner.editArtist = trackInfo.artist;
			owner.editAlbum = trackInfo.album;
		} else {
			owner.editTitle = "";
			owner.editArtist = "";
			owner.editAlbum = "";
		}
		owner.editDescription = "";
		owner.editTrackType = item.trackType;
		owner.updateTrackInfo();
		owner.editing = true;
		owner.clearLookupError();
		owner.showDialog(2);
	}
}
