package com.garrira.hassan.amardig;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the helpers that read and write AudioCacheService's cache files, which lie in the app's
 * files folder under their names. Requests are handled one at a time on the worker thread, and
 * each is answered by a local broadcast that carries the request's extras back.
 */
abstract class AudioCacheFileService extends IntentService {
    static final String EXTRA_FILENAME = "com.example.amardig.extra.FILENAME";
    /**
     * Set when the service is destroyed before a request finishes; the request then ends as
     * cancelled.
     */
    volatile boolean cancelled;
    private final boolean foreground;

    /**
     * foreground: the service is started with startForegroundService.
     */
    AudioCacheFileService(String name, boolean foreground) {
        super(name);
        this.foreground = foreground;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must enter foreground mode at once on
        // Android O and later. The channel is the one AudioCacheService creates.
        if (foreground) {
            startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                    .setContentTitle(getString(R.string.status_updating_cache))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    /**
     * Throws FileNotFoundException when there is no such file, IOException when it cannot be read.
     */
    final AudioCacheMap readCacheFile(String filename) throws IOException {
        AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        DataInputStream in = new DataInputStream(new BufferedInputStream(new AtomicFile(getFileStreamPath(filename)).openRead()));
        try {
            cacheMap.read(in);
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex);
        } finally {
            in.close();
        }
        return cacheMap;
    }

    /**
     * Replaces the file whole, or leaves the previous one in place when writing fails or the
     * service is cancelled meanwhile. Returns false when cancelled.
     */
    final boolean writeCacheFile(String filename, AudioCacheMap cacheMap) throws IOException {
        if (cacheMap == null) throw new IOException("No audio cache kept for " + filename);

        AtomicFile file = new AtomicFile(getFileStreamPath(filename));
        FileOutputStream out = file.startWrite();
        try {
            DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
            cacheMap.write(data);
            data.flush();
        } catch (IOException ex) {
            file.failWrite(out);
            throw ex;
        }
        if (cancelled) {
            file.failWrite(out);
            return false;
        }
        file.finishWrite(out);
        return true;
    }

    final void broadcast(String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
