/*
 * Removes dialog 3, resets the player's track fields and refills them from the item and the
 * received info, then marks them ready, clears the lookup error and shows dialog 2.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588860956_e69f7aafab$17
  implements DialogCallback
{

  Audioplayer_1588860956_e69f7aafab$17(Audioplayer_1588860956_e69f7aafab player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    player.removeDialog(3);
    player.clearTrackInfo();
    player.trackTitle = item.title;
    // A null info gives empty strings for artist, album and year rather than leaving the values
    // cleared above, and the comment is blank in both cases.
    if (info != null)
    {
      player.trackArtist = info.artist;
      player.trackAlbum = info.album;
      player.trackYear = info.year;
    } else
    {
      player.trackArtist = "";
      player.trackAlbum = "";
      player.trackYear = "";
    }
    player.trackComment = "";
    player.trackPath = item.path;
    player.updateTrackInfo();
    player.trackInfoReady = true;
    player.clearLookupError();
    player.showDialog(2);
  }

  final Audioplayer_1588860956_e69f7aafab player;
  final AudioItem item;
}
