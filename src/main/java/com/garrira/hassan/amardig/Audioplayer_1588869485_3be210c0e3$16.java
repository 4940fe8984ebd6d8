package com.garrira.hassan.amardig;

final class Audioplayer_1588869485_3be210c0e3$16 implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588869485_3be210c0e3 player;
    final AudioItem item;

    Audioplayer_1588869485_3be210c0e3$16(Audioplayer_1588869485_3be210c0e3 player, AudioItem item) {
      this.player = player;
      this.item = item;
    }

    @Override
    public final void onError(String error, int code) {
      // Only status types ERROR_NOT_FOUND and ERROR_IO record the error as the player's last
      // download file. Other types are ignored.
      if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO) {
        player.lastDownloadFile = error;
      }
    }

    @Override
    public final void onLoaded(DownloadResult result) {
      // The result is forwarded together with the item this callback was created for.
      this.player.handleLookupResult(item, result);
    }
  }
