package com.garrira.hassan.amardig;

/**
 * Fallback with no lookup data. It fills only title and path and blanks the rest.
 */
final class Audioplayer_1588868298_e77e457066$18
	implements Runnable
{

	Audioplayer_1588868298_e77e457066$18(Audioplayer_1588868298_e77e457066 audioplayer_1588868298_e77e457066, AudioItem audioitem)
	{
		this.outer = audioplayer_1588868298_e77e457066;
		this.item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1588868298_e77e457066.access$5300(outer);
		// Here access$5500 runs before the fields are filled, the reverse of the listener's order.
		Audioplayer_1588868298_e77e457066.access$5500(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoGenre = "";
		outer.trackInfoExtra = "";
		outer.trackInfoPath = item.path;
		Audioplayer_1588868298_e77e457066.access$5100(outer);
		// Must be set before dialog 2 is shown.
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}

	final Audioplayer_1588868298_e77e457066 outer;
	final AudioItem item;
}
