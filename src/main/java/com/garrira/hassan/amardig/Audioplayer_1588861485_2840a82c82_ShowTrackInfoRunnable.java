package com.garrira.hassan.amardig;

/**
 * Opens dialog 2 with empty title, artist, album and description. Unlike
 * Audioplayer_1588861485_2840a82c82_TrackInfoDialogCallback, it calls clearLookupError before the
 * fields are set.
 */
final class Audioplayer_1588861485_2840a82c82_ShowTrackInfoRunnable implements Runnable {
	Audioplayer_1588861485_2840a82c82_ShowTrackInfoRunnable(Audioplayer_1588861485_2840a82c82 p1, AudioItem p2) {
		super();
		this.owner = p1;
		this.item = p2;
		
	}
	
	final Audioplayer_1588861485_2840a82c82 owner;
	final AudioItem item;
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		
		owner.clearTrackInfo();
		
		owner.clearLookupError();
		owner.editPath = item.path;
		owner.editTitle = "";
		owner.editArtist = "";
		owner.editAlbum = "";
		owner.editDescription = "";
		owner.editTrackType = item.trackType;
		owner.updateTrackInfo();
		owner.editing = true;
		owner.showDialog(2);
	}
}
