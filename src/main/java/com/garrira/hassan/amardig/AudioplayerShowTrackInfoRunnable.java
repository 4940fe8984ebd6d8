package com.garrira.hassan.amardig;

/** Shows the track info dialog with only the item's own data. */
final class AudioplayerShowTrackInfoRunnable implements Runnable
{
	final Audioplayer outer;
	final AudioItem item;

	AudioplayerShowTrackInfoRunnable(Audioplayer par1Audioplayer, AudioItem item)
	{
		outer = par1Audioplayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.clearLookupError();
		// Only title and path come from the item. Every other field is blanked so nothing from an
		// earlier track remains.
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		outer.trackInfoReady = true;

		outer.showDialog(2);
	}
}
