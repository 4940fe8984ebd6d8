package com.garrira.hassan.amardig;

final class Audioplayer_1588869485_3be210c0e3_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588869485_3be210c0e3 owner;
    final AudioItem item;

    Audioplayer_1588869485_3be210c0e3_ShowTrackInfoRunnable(Audioplayer_1588869485_3be210c0e3 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
    }

    @Override
    public final void run() {
      // Same result as a null TrackInfo in the dialog callback: every field except title and
      // duration becomes empty.
      owner.removeDialog(3);
      this.owner.clearTrackInfo();

      // Here clearLookupError runs before the track fields are set, whereas the TrackInfo callback
      // runs it after.
      this.owner.clearLookupError();
      owner.trackTitle = item.title;
      owner.trackArtist = "";
      owner.trackAlbum = "";
      owner.trackGenre = "";
      owner.trackComment = "";

      owner.trackDuration = item.path;

      this.owner.updateTrackInfo();

      owner.playerRequested = true;

      owner.showDialog(2);
    }
  }
