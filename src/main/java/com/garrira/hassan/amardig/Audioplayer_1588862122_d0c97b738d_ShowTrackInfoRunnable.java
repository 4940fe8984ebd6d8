package com.garrira.hassan.amardig;

final class Audioplayer_1588862122_d0c97b738d_ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer_1588862122_d0c97b738d outer;
	final AudioItem item;

	Audioplayer_1588862122_d0c97b738d_ShowTrackInfoRunnable(Audioplayer_1588862122_d0c97b738d audioplayer_1588862122_d0c97b738d, AudioItem audioitem)
	{
		outer = audioplayer_1588862122_d0c97b738d;
		item = audioitem;
	}

	/**
	 * Fallback that shows dialog 2 with only the title and path filled in; artist, album, genre
	 * and comment are empty.
	 */
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.clearLookupError();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
