/*
 * Lookup callback bound to one player and one item: a successful fetch is handed to the player's
 * handleLookupResult together with the item, and some error messages are kept on the player.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868894_03beca2f95$16 implements PlaylistFetcher.LoadCallback {
    /**
     * The player and the item are fixed at construction, so each lookup needs its own callback.
     */
    final Audioplayer_1588868894_03beca2f95 player;
    final AudioItem item;

    Audioplayer_1588868894_03beca2f95$16(final Audioplayer_1588868894_03beca2f95 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(final DownloadResult result) {
        this.player.handleLookupResult(this.item, result);
    }

    /**
     * Only codes ERROR_NOT_FOUND and ERROR_IO store the message in lookupError. Every other code is
     * ignored.
     */
    @Override
    public final void onError(final String error, final int code) {
        if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO) {
            this.player.lookupError = error;
        }
    }
}
