package com.garrira.hassan.amardig;

/**
 * Lookup callback bound to one item. onLoaded hands the item and result back to the player.
 */
final class Audioplayer_1588861049_a0c462da8a$16 implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588861049_a0c462da8a player;
    final AudioItem item;

    Audioplayer_1588861049_a0c462da8a$16(Audioplayer_1588861049_a0c462da8a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(DownloadResult result) {
        this.player.handleLookupResult(this.item, result);
    }

    @Override
    public final void onError(String error, int code) {
        // Only codes ERROR_NOT_FOUND and ERROR_IO store the error. Any other code leaves
        // lookupMessage unchanged.
        if ((code == PlaylistFetcher.ERROR_NOT_FOUND) || (code == PlaylistFetcher.ERROR_IO))
            this.player.lookupMessage = error;
    }
}
