package com.garrira.hassan.amardig;

final class Audioplayer_1588869394_1e5bbb3aa1$17 implements DialogCallback {
  final Audioplayer_1588869394_1e5bbb3aa1 player;
  final AudioItem item;
  Audioplayer_1588869394_1e5bbb3aa1$17(Audioplayer_1588869394_1e5bbb3aa1 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    // Dialog 3 is removed before dialog 2 is shown.
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    this.player.trackTitle = this.item.title;
    // A null info blanks artist, album and genre, so values from the previously shown track
    // do not carry over.
    if (info != null) {
      this.player.trackArtist = info.artist;
      this.player.trackAlbum = info.album;
      this.player.trackGenre = info.genre;
    } else {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }
    // The comment is always cleared, and the title and path always come from the item, whether or
    // not info was found.
    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    this.player.updateTrackInfo();
    this.player.trackInfoReady = true;
    this.player.clearLookupError();
    this.player.showDialog(2);
  }
}
