package com.garrira.hassan.amardig;

final class Audioplayer_1588869485_3be210c0e3$18 implements Runnable {
    final Audioplayer_1588869485_3be210c0e3 player;
    final AudioItem item;

    Audioplayer_1588869485_3be210c0e3$18(Audioplayer_1588869485_3be210c0e3 player, AudioItem item) {
      this.player = player;
      this.item = item;
    }

    @Override
    public final void run() {
      // Same result as a null TrackInfo in the dialog callback: every field except title and
      // path becomes empty.
      player.removeDialog(3);
      this.player.clearTrackInfo();

      // Here clearLookupError runs before the track fields are set, whereas the TrackInfo callback
      // runs it after.
      this.player.clearLookupError();
      player.trackTitle = item.title;
      player.trackArtist = "";
      player.trackAlbum = "";
      player.trackGenre = "";
      player.trackComment = "";

      player.trackPath = item.path;

      this.player.updateTrackInfo();

      player.trackInfoReady = true;

      player.showDialog(2);
    }
  }
