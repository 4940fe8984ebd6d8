/*
 * Carries the outcome of one track's lookup back to the player screen that started it, pairing the
 * fetch result with the track so the screen can show that track's details.
 */
package com.garrira.hassan.amardig;

final class Audioplayer_1588868737_4498b724fc$16 implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588868737_4498b724fc player;
    /**
     * The track the lookup was started for; the fetch result holds only a file, not which track it
     * belongs to.
     */
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc$16(Audioplayer_1588868737_4498b724fc player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(DownloadResult result) {
        player.handleLookupResult(item, result);
    }

    @Override
    public final void onError(String error, int code) {
        // Only statuses ERROR_NOT_FOUND and ERROR_IO record the URL in failedUrl; other statuses
        // are ignored.
        if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO)
            player.failedUrl = error;
    }
}
