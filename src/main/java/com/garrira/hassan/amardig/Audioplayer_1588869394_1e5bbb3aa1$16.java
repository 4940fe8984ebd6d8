package com.garrira.hassan.amardig;

final class Audioplayer_1588869394_1e5bbb3aa1$16 implements PlaylistFetcher.LoadCallback {
  final Audioplayer_1588869394_1e5bbb3aa1 player;
  final AudioItem item;
  Audioplayer_1588869394_1e5bbb3aa1$16(Audioplayer_1588869394_1e5bbb3aa1 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(DownloadResult result) {
    this.player.handleLookupResult(this.item, result);
  }

  @Override
  public final void onError(String error, int code) {
    // Only failure codes ERROR_NOT_FOUND and ERROR_IO record the error in lastError. Other codes
    // are ignored.
    if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO)
      this.player.lastError = error;
  }
}
