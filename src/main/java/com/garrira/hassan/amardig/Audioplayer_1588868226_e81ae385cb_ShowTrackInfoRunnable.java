package com.garrira.hassan.amardig;

/**
 * Fallback that shows the details dialog with only name and path; the other fields are emptied so
 * earlier values don't linger.
 */
final class Audioplayer_1588868226_e81ae385cb_ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1588868226_e81ae385cb outer;
    final AudioItem item;

    Audioplayer_1588868226_e81ae385cb_ShowTrackInfoRunnable(Audioplayer_1588868226_e81ae385cb audioplayer_1588868226_e81ae385cb, AudioItem item) {
        outer = audioplayer_1588868226_e81ae385cb;
        this.item = item;
    }

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.clearLookupError();
		outer.trackName = item.title;
		outer.trackArtist = "";
		outer.trackTitle = "";
		outer.trackAlbum = "";
		outer.trackDetails = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		outer.showTrackInfo = true;
		outer.showDialog(2);
	}

}
