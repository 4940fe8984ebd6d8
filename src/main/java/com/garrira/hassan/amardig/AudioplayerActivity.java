/*
 * Binds the shared player screen to PlaylistManager. Each hook returns that service's intents,
 * broadcasts or current playlist, so loading, expanding and showing all go through its static
 * state. The four factory overrides put this screen's own lookup, dialog, fallback and error
 * callbacks in place of the base class's defaults.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * The launcher screen: plays the playlist of PlaylistManager, with its own callbacks.
 */
public class AudioplayerActivity extends Audioplayer {
    String lastError;

    @Override
    protected Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // expandIntent takes the extra names from its caller, so PlaylistManager's own keys are
        // passed for the intent addressed to it.
        return expandIntent(new Intent(PlaylistManager.ACTION_EXPAND, null, this, PlaylistManager.class), filename,
                PlaylistManager.EXTRA_FILENAME, PlaylistManager.EXTRA_FILES_RES_ID, PlaylistManager.EXTRA_TITLES_RES_ID,
                PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING);
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        // The order matters: Audioplayer's receiver treats index 1 as the not-loaded case that
        // starts expanding, and any other action as a playlist ready to show.
        return new String[] {PlaylistManager.ACTION_PLAYLIST_LOADED, PlaylistManager.ACTION_PLAYLIST_NOT_LOADED,
                PlaylistManager.ACTION_PLAYLIST_EXPANDED};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new AudioplayerActivity$19(this);
    }
}
