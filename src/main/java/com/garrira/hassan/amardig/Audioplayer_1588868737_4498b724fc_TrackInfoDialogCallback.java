package com.garrira.hassan.amardig;

final class Audioplayer_1588868737_4498b724fc_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588868737_4498b724fc player;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc_TrackInfoDialogCallback(Audioplayer_1588868737_4498b724fc player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.infoTitle = item.title;
        if (info != null) {
            player.infoArtist = info.artist;
            player.infoAlbum = info.album;
            player.infoYear = info.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        // The comment is always cleared.
        player.infoComment = "";
        player.infoFileName = item.path;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.clearLookupError();
        player.showDialog(2);
    }
}
