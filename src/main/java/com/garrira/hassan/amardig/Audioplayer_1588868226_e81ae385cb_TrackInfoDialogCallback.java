package com.garrira.hassan.amardig;

final class Audioplayer_1588868226_e81ae385cb_TrackInfoDialogCallback implements DialogCallback {

    final Audioplayer_1588868226_e81ae385cb outer;
    final AudioItem item;

    Audioplayer_1588868226_e81ae385cb_TrackInfoDialogCallback(Audioplayer_1588868226_e81ae385cb audioplayer_1588868226_e81ae385cb, AudioItem item) {
        outer = audioplayer_1588868226_e81ae385cb;
        this.item = item;
    }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown with the new details.
		outer.removeDialog(3);
		outer.clearTrackInfo();

		outer.trackName = item.title;

		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackTitle = trackInfo.title;
			outer.trackAlbum = trackInfo.album;
		} else {
			outer.trackArtist = "";
			outer.trackTitle = "";
			outer.trackAlbum = "";
		}

		outer.trackDetails = "";
		outer.trackPath = item.path;

		outer.updateTrackInfo();
		outer.showTrackInfo = true;
		outer.clearLookupError();
		outer.showDialog(2);
	}

}
