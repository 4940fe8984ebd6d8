/*
 * Connects the shared Audioplayer screen to the playlist service
 * Audioplayer_1588862122_d0c97b738d_PlaylistManager. The expand action and all three broadcast
 * names are derived from that class's getActionPrefix(), and the extra names from a fixed literal
 * prefix, so none of them are read from service constants here. The playlist lives behind the
 * service's static getter and setter. Each factory call returns a new callback bound to this
 * screen and, except for the error runnable, to the item.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of
 * Audioplayer_1588862122_d0c97b738d_PlaylistManager, with its own callbacks.
 */
public class Audioplayer_1588862122_d0c97b738d extends Audioplayer {
    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1588862122_d0c97b738d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // The service spells its extra names out where it uses them.
        String extra = "com.example.amardig.PlaylistManager.extra.";
        // With prefix P the action becomes P + "action.EXPAND".
        String expand = Audioplayer_1588862122_d0c97b738d_PlaylistManager.getActionPrefix() + "action.EXPAND";
        return expandIntent(new Intent(expand, null, this,
                Audioplayer_1588862122_d0c97b738d_PlaylistManager.class), filename,
                extra + "FILENAME", extra + "FILES_RES_ID", extra + "TITLES_RES_ID",
                extra + "DESCRIPTIONS_RES_ID", extra + "TRACK_TYPES_RES_ID", extra + "SAVE_AFTER_EXPANDING");
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        // The same prefix feeds the broadcasts, so for prefix P the first name is P +
        // "broadcast.PLAYLIST_LOADED"; a change to the prefix moves all three together.
        String broadcast = Audioplayer_1588862122_d0c97b738d_PlaylistManager.getActionPrefix() + "broadcast.";
        return new String[] {broadcast + "PLAYLIST_LOADED", broadcast + "PLAYLIST_NOT_LOADED",
                broadcast + "PLAYLIST_EXPANDED"};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1588862122_d0c97b738d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588862122_d0c97b738d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1588862122_d0c97b738d$16(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        return new Audioplayer_1588862122_d0c97b738d$17(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        return new Audioplayer_1588862122_d0c97b738d$18(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1588862122_d0c97b738d$19(this);
    }
}
