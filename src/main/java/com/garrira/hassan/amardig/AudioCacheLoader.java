/*
 * Handles one load request at a time on the worker thread. readCacheFile parses the file, and the
 * cancelled flag set in onDestroy decides whether the map is kept. One reply broadcast goes out at
 * the end.
 */
package com.garrira.hassan.amardig;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache file named by EXTRA_FILENAME and keeps its map in AudioCacheService under that
 * name. The reply carries the request's extras back, MERGE_AND_DELETE among them.
 */
public class AudioCacheLoader extends AudioCacheFileService {
    public static final String
            BROADCAST_LOADED = "com.example.amardig.AudioCacheLoader.broadcast.LOADED",
            BROADCAST_FILE_NOT_FOUND = "com.example.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND",
            BROADCAST_CANCELLED = "com.example.amardig.AudioCacheLoader.broadcast.CANCELLED",
            BROADCAST_ERROR = "com.example.amardig.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader", false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME), reply;
        try {
            AudioCacheMap cacheMap = readCacheFile(filename);
            // A map read while the service is being destroyed is dropped, so AudioCacheService
            // gets no map from a cancelled request.
            if (cancelled) {
                reply = BROADCAST_CANCELLED;
            } else {
                AudioCacheService.putCacheMap(filename, cacheMap);
                reply = BROADCAST_LOADED;
            }
        } catch (FileNotFoundException ex) {
            // A missing file is not an error. FileNotFoundException is a subclass of IOException,
            // so this catch must come before the general one.
            reply = BROADCAST_FILE_NOT_FOUND;
        } catch (IOException ex) {
            ex.printStackTrace();
            // A file naming an unknown state lands here too, because readCacheFile wraps
            // IllegalArgumentException in IOException.
            reply = BROADCAST_ERROR;
        }
        broadcast(reply, intent);
    }
}
