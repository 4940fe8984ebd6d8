package com.garrira.hassan.amardig;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the tracks of a playlist. The playlist services tell it of each playlist they load or
 * expand; it keeps the one it plays.
 */
public class AudioService extends Service {
    /**
     * The playlist this service plays.
     */
    static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
