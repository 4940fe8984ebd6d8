package com.garrira.hassan.amardig;

final class Audioplayer_1588862122_d0c97b738d_TrackInfoDialogCallback implements DialogCallback
{
	final Audioplayer_1588862122_d0c97b738d outer;
	final AudioItem item;

	Audioplayer_1588862122_d0c97b738d_TrackInfoDialogCallback(Audioplayer_1588862122_d0c97b738d audioplayer_1588862122_d0c97b738d, AudioItem audioitem)
	{
		outer = audioplayer_1588862122_d0c97b738d;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.trackTitle = item.title;
		if (trackinfo != null)
		{
			outer.trackArtist = trackinfo.artist;
			outer.trackAlbum = trackinfo.album;
			outer.trackGenre = trackinfo.genre;
		}
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		// Set after updateTrackInfo and before dialog 2 is shown, so the dialog only appears once
		// the fields are complete.
		outer.trackInfoReady = true;
		outer.clearLookupError();
		outer.showDialog(2);
	}
}
