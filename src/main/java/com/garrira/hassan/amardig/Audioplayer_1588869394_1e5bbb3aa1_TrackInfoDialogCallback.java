package com.garrira.hassan.amardig;

final class Audioplayer_1588869394_1e5bbb3aa1_TrackInfoDialogCallback implements DialogCallback {
  final Audioplayer_1588869394_1e5bbb3aa1 activity;
  final AudioItem item;
  Audioplayer_1588869394_1e5bbb3aa1_TrackInfoDialogCallback(Audioplayer_1588869394_1e5bbb3aa1 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed before dialog 2 is shown.
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.trackTitle = this.item.title;
    // A null trackInfo blanks artist, album and genre, so values from the previously shown track
    // do not carry over.
    if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackGenre = trackInfo.genre;
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }
    // The comment is always cleared, and the title and URL always come from the item, whether or
    // not trackInfo was found.
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.path;
    this.activity.updateTrackInfo();
    this.activity.trackInfoShown = true;
    this.activity.clearLookupError();
    this.activity.showDialog(2);
  }
}
