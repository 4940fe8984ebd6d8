/*
 * Runs the same steps as the track-info callback for the case where no info is available. The
 * title and path come from the item and every other track field is blank. The fields are set and
 * marked ready before dialog 2 is shown.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588860956_e69f7aafab$18
  implements Runnable
{

  Audioplayer_1588860956_e69f7aafab$18(Audioplayer_1588860956_e69f7aafab player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    player.clearTrackInfo();
    player.clearLookupError();
    player.trackTitle = item.title;
    player.trackArtist = "";
    player.trackAlbum = "";
    player.trackYear = "";
    player.trackComment = "";
    player.trackPath = item.path;
    player.updateTrackInfo();
    player.trackInfoReady = true;
    player.showDialog(2);
  }

  final Audioplayer_1588860956_e69f7aafab player;
  final AudioItem item;
}
