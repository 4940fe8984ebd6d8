package com.garrira.hassan.amardig;

final class Audioplayer_1588868298_e77e457066_TrackInfoDialogCallback
	implements DialogCallback
{

	Audioplayer_1588868298_e77e457066_TrackInfoDialogCallback(Audioplayer_1588868298_e77e457066 audioplayer_1588868298_e77e457066, AudioItem audioitem)
	{
		this.outer = audioplayer_1588868298_e77e457066;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is closed before dialog 2 is shown with the new fields.
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.trackInfoTitle = item.title;
		// With no track info, artist, album and genre are blanked so dialog 2 never shows the
		// previous track's values.
		if (trackinfo != null)
		{
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoGenre = trackinfo.genre;
		} else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoGenre = "";
		}
		outer.trackInfoExtra = "";
		outer.trackInfoPath = item.path;
		outer.updateTrackInfo();
		// Set before showDialog so dialog 2 builds from complete fields.
		outer.trackInfoReady = true;
		outer.clearLookupError();
		outer.showDialog(2);
	}

	final Audioplayer_1588868298_e77e457066 outer;
	final AudioItem item;
}
