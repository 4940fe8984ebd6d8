/*
 * Passes playlist fetch results back to the player. A success goes to handleLookupResult together
 * with the AudioItem fixed at construction, so the result is matched to the request that started
 * it. An error can only record a message on the player.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588860956_e69f7aafab$16
  implements PlaylistFetcher.LoadCallback
{

  Audioplayer_1588860956_e69f7aafab$16(Audioplayer_1588860956_e69f7aafab player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(DownloadResult result)
  {
    player.handleLookupResult(item, result);
  }

  @Override
  public final void onError(String error, int code)
  {
    // Only codes ERROR_NOT_FOUND and ERROR_IO store the message. Other codes are ignored.
    if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO)
      player.lookupMessage = error;
  }

  final Audioplayer_1588860956_e69f7aafab player;
  final AudioItem item;
}
