package com.garrira.hassan.amardig;

/** Fills the track info fields from the received info and shows the track info dialog. */
final class TrackInfoDialogCallback implements DialogCallback
{
	final Audioplayer outer;
	final AudioItem item;

	TrackInfoDialogCallback(Audioplayer par1Audioplayer, AudioItem item)
	{
		outer = par1Audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.trackTitle = item.title;

		// When no info is received, artist, album and year are blanked so that no earlier track's
		// values show.
		if (trackInfo != null)
		{
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		}
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		// Set only after every field is filled, and before dialog 2 opens.
		outer.trackInfoReady = true;

		outer.clearLookupError();

		outer.showDialog(2);
	}
}
