package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95_ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1588868894_03beca2f95 this$0;
    final AudioItem val$item;
    
    Audioplayer_1588868894_03beca2f95_ShowTrackInfoRunnable(final Audioplayer_1588868894_03beca2f95 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    /**
     * Fills the info fields from the item alone: title and description are set and the track-info
     * fields are left empty. Unlike the listener path, clearLookupError runs before the fields are
     * filled.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.clearLookupError();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.updateTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
