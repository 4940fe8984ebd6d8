package com.garrira.hassan.amardig;

/**
 * Fallback with no lookup data. It fills only title and path and blanks the rest.
 */
final class Audioplayer_1588868298_e77e457066_ShowTrackInfoRunnable
	implements Runnable
{

	Audioplayer_1588868298_e77e457066_ShowTrackInfoRunnable(Audioplayer_1588868298_e77e457066 audioplayer_1588868298_e77e457066, AudioItem audioitem)
	{
		this.outer = audioplayer_1588868298_e77e457066;
		this.item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.clearTrackInfo();
		// Here clearLookupError runs before the fields are filled, the reverse of the listener's order.
		outer.clearLookupError();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoGenre = "";
		outer.trackInfoExtra = "";
		outer.trackInfoPath = item.path;
		outer.updateTrackInfo();
		// Must be set before dialog 2 is shown.
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}

	final Audioplayer_1588868298_e77e457066 outer;
	final AudioItem item;
}
