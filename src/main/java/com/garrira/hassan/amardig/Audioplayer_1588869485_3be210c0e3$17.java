/*
 * Fills the player's track fields from a looked-up TrackInfo, then swaps dialog 3 for dialog 2; a
 * null info leaves artist, album and genre empty, while title and path always come from the item.
 */
package com.garrira.hassan.amardig;

// Callback that receives the track info.

final class Audioplayer_1588869485_3be210c0e3$17 implements DialogCallback {
    final Audioplayer_1588869485_3be210c0e3 player;
    final AudioItem item;

    Audioplayer_1588869485_3be210c0e3$17(Audioplayer_1588869485_3be210c0e3 player, AudioItem item) {
      this.player = player;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
      player.removeDialog(3);
      this.player.clearTrackInfo();

      player.trackTitle = item.title;
      if (info != null) {
        player.trackArtist = info.artist;
        player.trackAlbum = info.album;
        player.trackGenre = info.genre;
      } else {
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
      }
      // Emptied in both branches, since TrackInfo supplies no comment here.
      player.trackComment = "";
      player.trackPath = item.path;
      this.player.updateTrackInfo();
      player.trackInfoReady = true;
      this.player.clearLookupError();
      player.showDialog(2);
    }
  }
