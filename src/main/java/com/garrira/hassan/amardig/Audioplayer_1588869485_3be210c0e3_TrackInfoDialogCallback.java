package com.garrira.hassan.amardig;

// Callback that receives the track info.

final class Audioplayer_1588869485_3be210c0e3_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588869485_3be210c0e3 owner;
    final AudioItem item;

    Audioplayer_1588869485_3be210c0e3_TrackInfoDialogCallback(Audioplayer_1588869485_3be210c0e3 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
      // Dialog 3 is dismissed before anything else. Dialog 2 is shown last, after the track fields
      // are filled.
      owner.removeDialog(3);
      this.owner.clearTrackInfo();

      owner.trackTitle = item.title;
      if (ti != null) {
        owner.trackArtist = ti.artist;
        owner.trackAlbum = ti.album;
        owner.trackGenre = ti.genre;
      } else {
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
      }
      // The comment is always cleared, whether or not track info arrived.
      owner.trackComment = "";
      owner.trackDuration = item.path;
      this.owner.updateTrackInfo();
      owner.playerRequested = true;
      this.owner.clearLookupError();
      owner.showDialog(2);
    }
  }
