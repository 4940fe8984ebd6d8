package com.garrira.hassan.amardig;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED records in the cache file EXTRA_AUDIO_CACHE_FILENAME, which is not the one
 * AudioCacheService has selected, that EXTRA_PATH holds the download of EXTRA_KEY. The map that
 * AudioCacheService keeps under that name is updated, or else the file's items, or a new map, and
 * then saved to the file. The reply carries the request's extras back.
 */
public class AudioCacheUpdater extends AudioCacheFileService {
    public static final String
            ACTION_SET_DOWNLOADED = "com.example.amardig.AudioCacheUpdater.action.SET_DOWNLOADED",
            BROADCAST_SAVED = "com.example.amardig.AudioCacheUpdater.broadcast.SAVED",
            BROADCAST_CANCELLED = "com.example.amardig.AudioCacheUpdater.broadcast.CANCELLED",
            BROADCAST_ERROR = "com.example.amardig.AudioCacheUpdater.broadcast.ERROR",
            EXTRA_AUDIO_CACHE_FILENAME = "com.example.amardig.extra.AUDIO_CACHE_FILENAME",
            EXTRA_KEY = "com.example.amardig.extra.KEY",
            EXTRA_PATH = "com.example.amardig.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) return;

        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME),
                sourceUri = intent.getStringExtra(EXTRA_KEY), reply;
        try {
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null) {
                try {
                    cacheMap = readCacheFile(filename);
                } catch (FileNotFoundException ex) {
                    cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            cacheMap.setCachedPath(sourceUri, intent.getStringExtra(EXTRA_PATH));
            cacheMap.setFileExists(sourceUri, true);
            cacheMap.setItemState(sourceUri, CacheItem.State.DOWNLOADED);
            reply = writeCacheFile(filename, cacheMap) ? BROADCAST_SAVED : BROADCAST_CANCELLED;
        } catch (IOException ex) {
            ex.printStackTrace();
            reply = BROADCAST_ERROR;
        }
        broadcast(reply, intent);
    }
}
