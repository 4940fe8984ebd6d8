package com.garrira.hassan.amardig;

final class Audioplayer_1588869485_3be210c0e3_LookupItemCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588869485_3be210c0e3 owner;
    final AudioItem item;

    Audioplayer_1588869485_3be210c0e3_LookupItemCallback(Audioplayer_1588869485_3be210c0e3 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
    }

    @Override
    public final void onError(String filename, int type) {
      // Only status types -3 and -1 record the filename as the owner's last download file. Other
      // types are ignored.
      if (type == -3 || type == -1) {
        owner.lastDownloadFile = filename;
      }
    }

    @Override
    public final void onLoaded(DownloadResult dr) {
      // The result is forwarded together with the item this callback was created for.
      this.owner.handleLookupResult(item, dr);
    }
  }
