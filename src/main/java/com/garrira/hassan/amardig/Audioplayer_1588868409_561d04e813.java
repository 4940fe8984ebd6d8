/*
 * Connects the shared Audioplayer screen to Audioplayer_1588868409_561d04e813_PlaylistManager.
 * Each override supplies one of three things: an intent for that service, the action names it
 * broadcasts, or its static loaded playlist. The rest build callbacks that update this screen's
 * track fields and dialogs. Loading and expanding run on the service's worker thread, and results
 * return as local broadcasts with the actions listed here.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

/**
 * A player screen: plays the playlist of Audioplayer_1588868409_561d04e813_PlaylistManager, with
 * its own callbacks.
 */
public class Audioplayer_1588868409_561d04e813 extends Audioplayer {
    String lookupFailureReason;

    @Override
    protected Intent createLoadIntent(String filename) {
        // The intent carries a max age of 0, so loads started from this screen skip the staleness
        // check and never end in STALE.
        return Audioplayer_1588868409_561d04e813_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Intent createExpandIntent(String filename) {
        // The service reads all four resource-id extras with a default of 0 and calls
        // getStringArray on each, so a missing id makes the expand throw.
        return expandIntent(new Intent(Audioplayer_1588868409_561d04e813_PlaylistManager.PLAYLIST_EXPAND_ACTION, null, this,
                Audioplayer_1588868409_561d04e813_PlaylistManager.class), filename,
                Audioplayer_1588868409_561d04e813_PlaylistManager.EXTRA_FILENAME,
                Audioplayer_1588868409_561d04e813_PlaylistManager.EXTRA_FILES_RES_ID,
                Audioplayer_1588868409_561d04e813_PlaylistManager.EXTRA_TITLES_RES_ID,
                Audioplayer_1588868409_561d04e813_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                Audioplayer_1588868409_561d04e813_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                Audioplayer_1588868409_561d04e813_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING);
    }

    @Override
    protected String[] getPlaylistBroadcasts() {
        // getActionPrefix ends in ".PlaylistManager.", so each name here equals an action the
        // service sends; its saved and error broadcasts are not in this list.
        return new String[] {Audioplayer_1588868409_561d04e813_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED",
                Audioplayer_1588868409_561d04e813_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED",
                Audioplayer_1588868409_561d04e813_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED"};
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1588868409_561d04e813_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // The playlist is a static field of the service, so whatever is set here is what the next
        // expand or save works on.
        Audioplayer_1588868409_561d04e813_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new ItemLookupCallback(this, item);
    }

    @Override
    DialogCallback createDialogCallback(AudioItem item) {
        // Removes dialog 3, copies artist, album and genre (or blanks for a null result) with the
        // item's title and path, then shows dialog 2.
        return new Audioplayer_1588868409_561d04e813_TrackInfoCallback(this, item);
    }

    @Override
    Runnable createFallbackRunnable(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new TrackInfoFailureRunnable(this);
    }
}
