package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588868894_03beca2f95 this$0;
    final AudioItem val$item;

    Audioplayer_1588868894_03beca2f95_TrackInfoDialogCallback(final Audioplayer_1588868894_03beca2f95 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    /**
     * A null trackInfo leaves artist, album and genre empty. The comment is always cleared, and
     * title and description come from the item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.updateTrackInfo();
        // The flag and every info field are set before showDialog(2) is called.
        this.this$0.showingTrackInfo = true;
        this.this$0.clearLookupError();
        this.this$0.showDialog(2);
    }
}
