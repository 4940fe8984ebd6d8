package com.garrira.hassan.amardig;

final class Audioplayer_1588861419_8c24b585ed_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588861419_8c24b585ed this$0;
    final AudioItem val$audioItem;

    Audioplayer_1588861419_8c24b585ed_ShowTrackInfoRunnable(Audioplayer_1588861419_8c24b585ed activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.clearLookupError();
        this.this$0.trackTitle = this.val$audioItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$audioItem.path;
        this.this$0.updateTrackInfo();
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
