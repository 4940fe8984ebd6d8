package com.garrira.hassan.amardig;

/**
 * Lookup callback bound to one item. onLoaded hands the item and result back to the activity.
 */
final class Audioplayer_1588861049_a0c462da8a_LookupItemCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588861049_a0c462da8a activity;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a_LookupItemCallback(Audioplayer_1588861049_a0c462da8a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(DownloadResult lookupResult) {
        this.activity.handleLookupResult(this.item, lookupResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message. Any other code leaves lookupMessage unchanged.
        if ((code == -3) || (code == -1))
            this.activity.lookupMessage = message;
    }
}
