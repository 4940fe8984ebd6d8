package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95_LookupItemCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588868894_03beca2f95 this$0;
    final AudioItem val$item;

    Audioplayer_1588868894_03beca2f95_LookupItemCallback(final Audioplayer_1588868894_03beca2f95 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    /**
     * Forwards the result with the item captured when the lookup started.
     */
    @Override
    public final void onLoaded(final DownloadResult lookupResult) {
        this.this$0.handleLookupResult(this.val$item, lookupResult);
    }

    /**
     * Only codes -3 and -1 store the message in lookupError. Every other code is ignored.
     */
    @Override
    public final void onError(final String message, final int code) {
        if (code == -3 || code == -1) {
            this.this$0.lookupError = message;
        }
    }
}
