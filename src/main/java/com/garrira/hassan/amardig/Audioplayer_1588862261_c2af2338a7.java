/*
 * Connects the shared Audioplayer screen to the playlist service AudioplayerPlaylistManager. It
 * takes the load Intent, expand action, extra names and broadcast names from that class and shares
 * its static current playlist. Unlike the other screens here, the four factories return named
 * callback classes: LookupItemCallback, TrackInfoCallback, TrackInfoFallbackRunnable and
 * ToastErrorRunnable. Each is built fresh per call with this screen and, for the first three, the
 * item.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of AudioplayerPlaylistManager, with its own callbacks.
 */
public class Audioplayer_1588862261_c2af2338a7 extends Audioplayer {
    String lookupFailedUri;

    @Override
    protected Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // Extra names are positional strings; keep the order filename, files, titles,
        // descriptions, track types, save flag.
        return expandIntent(new Intent(AudioplayerPlaylistManager.ACTION_EXPAND, null, this,
                AudioplayerPlaylistManager.class), filename,
                AudioplayerPlaylistManager.EXTRA_FILENAME,
                AudioplayerPlaylistManager.EXTRA_FILES_RES_ID,
                AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID,
                AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                AudioplayerPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING);
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        return new String[] {AudioplayerPlaylistManager.BROADCAST_PLAYLIST_LOADED,
                AudioplayerPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                AudioplayerPlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // This is a static setter, so the playlist stored here is the one every instance reads
        // back.
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new LookupItemCallback(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        return new TrackInfoFallbackRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        // The error runnable receives only this screen, no item.
        return new ToastErrorRunnable(this);
    }
}
