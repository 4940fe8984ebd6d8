package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95$18 implements Runnable
{
    final Audioplayer_1588868894_03beca2f95 this$0;
    final AudioItem val$item;
    
    Audioplayer_1588868894_03beca2f95$18(final Audioplayer_1588868894_03beca2f95 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    /**
     * Fills the info fields from the item alone: title and description are set and the track-info
     * fields are left empty. Unlike the listener path, access$5500 runs before the fields are
     * filled.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1588868894_03beca2f95.access$5300(this.this$0);
        Audioplayer_1588868894_03beca2f95.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1588868894_03beca2f95.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
