package com.garrira.hassan.amardig;

final class Audioplayer_1588861419_8c24b585ed_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588861419_8c24b585ed this$0;
    final AudioItem val$audioItem;

    Audioplayer_1588861419_8c24b585ed_TrackInfoDialogCallback(Audioplayer_1588861419_8c24b585ed activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackTitle = this.val$audioItem.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$audioItem.path;
        this.this$0.updateTrackInfo();
        this.this$0.showTrackInfo = true;
        this.this$0.clearLookupError();
        this.this$0.showDialog(2);
    }
}
