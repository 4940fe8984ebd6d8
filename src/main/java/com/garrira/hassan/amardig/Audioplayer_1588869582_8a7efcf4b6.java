/*
 * Points the base Audioplayer's playlist hooks at its own manager class and supplies named
 * callback objects. The expand intent's action and extra keys are built at run time from the
 * manager's prefixes. The load intent, the three awaited broadcasts and the current playlist go
 * straight through the manager's static members. Each callback factory returns a new object bound
 * to this screen.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of Audioplayer_1588869582_8a7efcf4b6_PlaylistManager, with
 * its own callbacks.
 */
public class Audioplayer_1588869582_8a7efcf4b6 extends Audioplayer {
    String failedSource;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // The action is the result of getActionPrefix() followed by "action.EXPAND", and each
        // extra key is EXTRA_PREFIX followed by its own suffix, so changing either prefix moves
        // all of them; the manager class is the explicit component.
        return expandIntent(new Intent(Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.getActionPrefix() + "action.EXPAND", null, this,
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.class), filename,
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.EXTRA_FILENAME,
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.EXTRA_PREFIX + "FILES_RES_ID",
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.EXTRA_PREFIX + "TITLES_RES_ID",
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.EXTRA_PREFIX + "SAVE_AFTER_EXPANDING");
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        return new String[] {Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new TrackLoadCallback(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        // This callback removes dialog 3 and fills this screen's track fields from the item and
        // the info. It then marks the info ready and shows dialog 2.
        return new Audioplayer_1588869582_8a7efcf4b6_TrackInfoDialogCallback(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        return new FallbackTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new TrackInfoFailedRunnable(this);
    }
}
