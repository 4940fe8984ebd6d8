package com.garrira.hassan.amardig;

final class Audioplayer_1588869394_1e5bbb3aa1_LookupItemCallback implements PlaylistFetcher.LoadCallback {
  final Audioplayer_1588869394_1e5bbb3aa1 activity;
  final AudioItem item;
  Audioplayer_1588869394_1e5bbb3aa1_LookupItemCallback(Audioplayer_1588869394_1e5bbb3aa1 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(DownloadResult downloadResult) {
    this.activity.handleLookupResult(this.item, downloadResult);
  }

  @Override
  public final void onError(String message, int code) {
    // Only failure codes -3 and -1 record the message in lastError. Other codes are ignored.
    if (code == -3 || code == -1)
      this.activity.lastError = message;
  }
}
