package com.garrira.hassan.amardig;

final class Audioplayer_1588861049_a0c462da8a_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588861049_a0c462da8a activity;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a_TrackInfoDialogCallback(Audioplayer_1588861049_a0c462da8a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.detailTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.detailArtist = trackInfo.artist;
            this.activity.detailAlbum = trackInfo.album;
            this.activity.detailGenre = trackInfo.genre;
        } else {
            this.activity.detailArtist = "";
            this.activity.detailAlbum = "";
            this.activity.detailGenre = "";
        }
        // The comment is always cleared, because TrackInfo supplies none here.
        this.activity.detailComment = "";
        this.activity.detailLocation = this.item.path;
        this.activity.updateTrackInfo();
        // Set before showDialog(2) is called.
        this.activity.detailsPending = true;
        this.activity.clearLookupError();
        this.activity.showDialog(2);
    }
}
