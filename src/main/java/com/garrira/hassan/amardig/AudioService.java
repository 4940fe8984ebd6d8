package com.garrira.hassan.amardig;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of a playlist. The playlist services tell it of each playlist they load or
 * expand; it keeps the one it plays. ACTION_PLAY plays the track that the intent's data names.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.garrira.hassan.amardig.AudioService.action.PLAY";

    /**
     * The playlist this service plays.
     */
    static volatile Playlist playlist;

    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(MediaPlayer::start);
            }
            player.reset();
            try {
                player.setDataSource(this, intent.getData());
                player.prepareAsync();
            } catch (IOException e) {
                Log.w("AudioService", "cannot play " + intent.getData(), e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
