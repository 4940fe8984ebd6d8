package com.garrira.hassan.amardig;

final class Audioplayer_1588861049_a0c462da8a_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588861049_a0c462da8a player;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a_TrackInfoDialogCallback(Audioplayer_1588861049_a0c462da8a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.detailTitle = this.item.title;
        if (info != null) {
            this.player.detailArtist = info.artist;
            this.player.detailAlbum = info.album;
            this.player.detailGenre = info.genre;
        } else {
            this.player.detailArtist = "";
            this.player.detailAlbum = "";
            this.player.detailGenre = "";
        }
        // The comment is always cleared, because TrackInfo supplies none here.
        this.player.detailComment = "";
        this.player.detailLocation = this.item.path;
        this.player.updateTrackInfo();
        // Set before showDialog(2) is called.
        this.player.detailsPending = true;
        this.player.clearLookupError();
        this.player.showDialog(2);
    }
}
