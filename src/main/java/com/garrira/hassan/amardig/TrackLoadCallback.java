package com.garrira.hassan.amardig;

/**
 * This holds the player and item for one lookup and passes its results to the player.
 */
final class TrackLoadCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588869582_8a7efcf4b6 player;
    final AudioItem item;
    TrackLoadCallback(
            Audioplayer_1588869582_8a7efcf4b6 player, AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }
    /**
     * @param result result
     */
    @Override
    public final void onLoaded(DownloadResult result) {
        player.handleLookupResult(item, result);
    }

    @Override
    public final void onError(String error, int code) {
        // Only results ERROR_NOT_FOUND and ERROR_IO record the error. Any other code leaves
        // failedSource as it was.
        if (code == PlaylistFetcher.ERROR_NOT_FOUND
                || code == PlaylistFetcher.ERROR_IO) {
            player.failedSource = error;
        }
    }
}
