package com.garrira.hassan.amardig;

/**
 * Forwards the result of a lookup started for one item to the player.
 */
final class Audioplayer_1588868160_bd35339fb4$16 implements PlaylistFetcher.LoadCallback
{
    final Audioplayer_1588868160_bd35339fb4 player;
    final AudioItem item;
    
    Audioplayer_1588868160_bd35339fb4$16(final Audioplayer_1588868160_bd35339fb4 player, final AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onError(final String error, final int code) {
        // Only codes ERROR_NOT_FOUND and ERROR_IO keep their error, and any other code is ignored.
        if (code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO) {
            this.player.lookupMessage = error;
        }
    }
    
    @Override
    public final void onLoaded(final DownloadResult result) {
        this.player.handleLookupResult(this.item, result);
    }
}
