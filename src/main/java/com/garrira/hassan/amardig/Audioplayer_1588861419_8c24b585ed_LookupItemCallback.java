package com.garrira.hassan.amardig;

final class Audioplayer_1588861419_8c24b585ed_LookupItemCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588861419_8c24b585ed this$0;
    final AudioItem val$audioItem;

    Audioplayer_1588861419_8c24b585ed_LookupItemCallback(Audioplayer_1588861419_8c24b585ed activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onLoaded(DownloadResult result) {
        this.this$0.handleLookupResult(this.val$audioItem, result);
    }

    @Override
    public final void onError(String message, int subCode) {
        // Only sub-codes -3 and -1 store the message. Every other error is ignored and leaves
        // lookupErrorMessage unchanged.
        switch (subCode) {
            case -3:
            case -1:
                this.this$0.lookupErrorMessage = message;
                break;
        }
    }
}
