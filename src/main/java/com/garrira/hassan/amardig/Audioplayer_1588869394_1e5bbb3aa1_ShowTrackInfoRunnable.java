package com.garrira.hassan.amardig;

final class Audioplayer_1588869394_1e5bbb3aa1_ShowTrackInfoRunnable implements Runnable {
  final Audioplayer_1588869394_1e5bbb3aa1 activity;
  final AudioItem item;
  Audioplayer_1588869394_1e5bbb3aa1_ShowTrackInfoRunnable(Audioplayer_1588869394_1e5bbb3aa1 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    // Used when no track info is available. All info fields are blanked, and only the item's title
    // and URL are kept.
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    // Here clearLookupError runs before the track fields are set. The DialogCallback path runs it
    // after updateTrackInfo.
    this.activity.clearLookupError();
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.path;
    this.activity.updateTrackInfo();
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
