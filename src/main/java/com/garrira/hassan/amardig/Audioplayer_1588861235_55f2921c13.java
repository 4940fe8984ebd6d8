/*
 * Connects the shared Audioplayer screen to the playlist service
 * Audioplayer_1588861235_55f2921c13_PlaylistManager and adds no fields of its own. The load Intent
 * comes from the service's helper. The expand Intent is aimed at that class, with its action and
 * extra names taken from its constants. The broadcast names also come from that class, and the
 * current playlist is reached through its static methods. The four factory methods return a new
 * callback object on each call, holding this screen and, except for the error runnable, the given
 * item.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of
 * Audioplayer_1588861235_55f2921c13_PlaylistManager, with its own callbacks.
 */
public class Audioplayer_1588861235_55f2921c13 extends Audioplayer {
    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1588861235_55f2921c13_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // Keep the six extra-name arguments in this order; they are all strings, so a swap would
        // compile unnoticed.
        return expandIntent(new Intent(Audioplayer_1588861235_55f2921c13_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.class), filename,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.EXTRA_FILENAME,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING);
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        return new String[] {Audioplayer_1588861235_55f2921c13_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1588861235_55f2921c13_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1588861235_55f2921c13_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // This writes static state in the service class, so the new playlist is what
        // getCurrentPlaylist returns next, for any instance.
        Audioplayer_1588861235_55f2921c13_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new Audioplayer_1588861235_55f2921c13$16(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        return new Audioplayer_1588861235_55f2921c13$17(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        return new Audioplayer_1588861235_55f2921c13$18(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1588861235_55f2921c13$19(this);
    }
}
