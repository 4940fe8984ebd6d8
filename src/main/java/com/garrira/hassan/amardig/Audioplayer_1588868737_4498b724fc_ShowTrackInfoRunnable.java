package com.garrira.hassan.amardig;

/**
 * Fallback that shows the info dialog with only the title and file name; every other field is left
 * empty.
 */
final class Audioplayer_1588868737_4498b724fc_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588868737_4498b724fc player;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc_ShowTrackInfoRunnable(Audioplayer_1588868737_4498b724fc player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Here the lookup error is cleared before the fields are set, unlike
        // Audioplayer_1588868737_4498b724fc_TrackInfoDialogCallback.
        player.clearLookupError();
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoFileName = item.path;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
