/*
 * Connects the shared Audioplayer screen to Audioplayer_1588868737_4498b724fc_PlaylistManager,
 * taking its load and expand intents, three broadcast names and its loaded playlist from that
 * class. Track lookups use four small callback classes: one forwards a fetch result to
 * handleLookupResult or records the failing URL, two fill the track fields and show dialog 2, and
 * one removes dialog 3 and shows a toast.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of Audioplayer_1588868737_4498b724fc_PlaylistManager, with
 * its own callbacks.
 */
public class Audioplayer_1588868737_4498b724fc extends Audioplayer {
    /**
     * Holds the error string from a fetch that failed with ERROR_NOT_FOUND or ERROR_IO.
     */
    String failedUrl;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1588868737_4498b724fc_PlaylistManager.loadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        return expandIntent(new Intent(Audioplayer_1588868737_4498b724fc_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.class), filename,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.EXTRA_FILENAME,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING);
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        return new String[] {Audioplayer_1588868737_4498b724fc_PlaylistManager.PLAYLIST_LOADED_BROADCAST,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.PLAYLIST_NOT_LOADED_BROADCAST,
                Audioplayer_1588868737_4498b724fc_PlaylistManager.PLAYLIST_EXPANDED_BROADCAST};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1588868737_4498b724fc_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588868737_4498b724fc_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        // Error codes other than ERROR_NOT_FOUND and ERROR_IO leave failedUrl unchanged.
        return new Audioplayer_1588868737_4498b724fc$16(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        // Fills artist, album and year from the result, or blanks them when it is null.
        return new Audioplayer_1588868737_4498b724fc$17(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        // Shows dialog 2 with only the title and path, and clears the lookup error before setting
        // any field.
        return new Audioplayer_1588868737_4498b724fc$18(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        // Changes no track field: it only removes dialog 3 and shows a long toast.
        return new Audioplayer_1588868737_4498b724fc$19(this);
    }
}
