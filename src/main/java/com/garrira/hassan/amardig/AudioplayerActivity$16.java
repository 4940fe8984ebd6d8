package com.garrira.hassan.amardig;

/**
 * Passes a finished load for item on to handleLookupResult.
 */
final class AudioplayerActivity$16 implements PlaylistFetcher.LoadCallback {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(DownloadResult result)
    {
        player.handleLookupResult(item, result);
    }

    @Override
    public final void onError(String error, int code)
    {
        // Only error codes ERROR_NOT_FOUND and ERROR_IO are stored in lastError. Other codes are
        // dropped.
        if(code == PlaylistFetcher.ERROR_NOT_FOUND || code == PlaylistFetcher.ERROR_IO)
            player.lastError = error;
    }
}
