package com.garrira.hassan.amardig;

final class Audioplayer_1588869394_1e5bbb3aa1$18 implements Runnable {
  final Audioplayer_1588869394_1e5bbb3aa1 player;
  final AudioItem item;
  Audioplayer_1588869394_1e5bbb3aa1$18(Audioplayer_1588869394_1e5bbb3aa1 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    // Used when no track info is available. All info fields are blanked, and only the item's title
    // and path are kept.
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    // Here clearLookupError runs before the track fields are set. The DialogCallback path runs it
    // after updateTrackInfo.
    this.player.clearLookupError();
    this.player.trackTitle = this.item.title;
    this.player.trackArtist = "";
    this.player.trackAlbum = "";
    this.player.trackGenre = "";
    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    this.player.updateTrackInfo();
    this.player.trackInfoReady = true;
    this.player.showDialog(2);
  }
}
