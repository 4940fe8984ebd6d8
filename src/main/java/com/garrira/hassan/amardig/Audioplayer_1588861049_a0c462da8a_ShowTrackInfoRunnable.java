package com.garrira.hassan.amardig;

final class Audioplayer_1588861049_a0c462da8a_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588861049_a0c462da8a player;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a_ShowTrackInfoRunnable(Audioplayer_1588861049_a0c462da8a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.clearLookupError();
        this.player.detailTitle = this.item.title;
        this.player.detailArtist = "";
        this.player.detailAlbum = "";
        this.player.detailGenre = "";
        this.player.detailComment = "";
        this.player.detailLocation = this.item.path;
        this.player.updateTrackInfo();
        this.player.detailsPending = true;
        this.player.showDialog(2);
    }
}
