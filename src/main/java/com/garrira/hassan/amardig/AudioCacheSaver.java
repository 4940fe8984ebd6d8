package com.garrira.hassan.amardig;

import android.content.Intent;

import java.io.IOException;

/**
 * Saves the map that AudioCacheService keeps under EXTRA_FILENAME to the cache file of that name.
 * The reply carries the request's extras back.
 */
public class AudioCacheSaver extends AudioCacheFileService {
    public static final String
            BROADCAST_SAVED = "com.example.amardig.AudioCacheSaver.broadcast.SAVED",
            BROADCAST_CANCELLED = "com.example.amardig.AudioCacheSaver.broadcast.CANCELLED",
            BROADCAST_ERROR = "com.example.amardig.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME), reply;
        try {
            reply = writeCacheFile(filename, AudioCacheService.getCacheMap(filename)) ? BROADCAST_SAVED : BROADCAST_CANCELLED;
        } catch (IOException ex) {
            ex.printStackTrace();
            reply = BROADCAST_ERROR;
        }
        broadcast(reply, intent);
    }
}
