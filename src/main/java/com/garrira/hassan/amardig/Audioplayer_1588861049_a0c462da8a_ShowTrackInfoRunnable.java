package com.garrira.hassan.amardig;

final class Audioplayer_1588861049_a0c462da8a_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588861049_a0c462da8a activity;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a_ShowTrackInfoRunnable(Audioplayer_1588861049_a0c462da8a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.clearLookupError();
        this.activity.detailTitle = this.item.title;
        this.activity.detailArtist = "";
        this.activity.detailAlbum = "";
        this.activity.detailGenre = "";
        this.activity.detailComment = "";
        this.activity.detailLocation = this.item.path;
        this.activity.updateTrackInfo();
        this.activity.detailsPending = true;
        this.activity.showDialog(2);
    }
}
