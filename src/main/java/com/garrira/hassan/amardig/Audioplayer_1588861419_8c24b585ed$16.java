package com.garrira.hassan.amardig;

final class Audioplayer_1588861419_8c24b585ed$16 implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588861419_8c24b585ed player;
    final AudioItem item;

    Audioplayer_1588861419_8c24b585ed$16(Audioplayer_1588861419_8c24b585ed player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(DownloadResult result) {
        this.player.handleLookupResult(this.item, result);
    }

    @Override
    public final void onError(String error, int code) {
        // Only sub-codes ERROR_NOT_FOUND and ERROR_IO store the error. Every other error is ignored
        // and leaves lookupErrorMessage unchanged.
        switch (code) {
            case PlaylistFetcher.ERROR_NOT_FOUND:
            case PlaylistFetcher.ERROR_IO:
                this.player.lookupErrorMessage = error;
                break;
        }
    }
}
