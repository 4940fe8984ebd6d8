/*
 * Connects the base Audioplayer's playlist hooks to one manager class. Load and expand requests
 * become intents for that manager, and the broadcasts awaited are its loaded, not-loaded and
 * expanded actions. The current playlist sits behind the manager's static accessors, not in this
 * screen. No callback factory is overridden here.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of Audioplayer_1588869309_bd8281d2b8_PlaylistManager, with
 * the base's callbacks.
 */
public class Audioplayer_1588869309_bd8281d2b8 extends Audioplayer {
    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1588869309_bd8281d2b8_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // Builds an explicit intent with the manager's expand action, no data uri, and the manager
        // class as its component; expandIntent then adds the filename and fills in the six extra
        // keys.
        return expandIntent(new Intent(Audioplayer_1588869309_bd8281d2b8_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.class), filename,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.EXTRA_FILENAME,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING);
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        // Returns a fresh array on each call, in the order loaded, not-loaded, expanded.
        return new String[] {Audioplayer_1588869309_bd8281d2b8_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1588869309_bd8281d2b8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588869309_bd8281d2b8_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
