package com.garrira.hassan.amardig;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies or downloads a track's file into the cache folder on a worker thread.
 */
final class PlaylistFetcher {
    /** The track's file does not exist. */
    static final int ERROR_NOT_FOUND = -3;
    /** The track's file could not be read or written. */
    static final int ERROR_IO = -1;

    /**
     * Answers a fetch on the worker thread. A failed fetch is told to onError, then to onLoaded
     * with a result that holds no file.
     */
    interface LoadCallback {
        void onLoaded(DownloadResult result);

        void onError(String error, int code);
    }

    /** Lets a download run to its end. */
    private static final Downloader.ProgressCallback WHOLE_FILE = new Downloader.ProgressCallback() {
        @Override
        public void setTotalBytes(long totalBytes) {
        }

        @Override
        public boolean onProgress(long progressBytes) {
            return false;
        }

        @Override
        public int getProgressStep() {
            return Integer.MAX_VALUE;
        }
    };

    private final Context context;

    PlaylistFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    void fetch(final String path, final LoadCallback callback) {
        new Thread(() -> {
            Uri uri = Uri.parse(path);
            File file = new File(context.getCacheDir(), uri.getLastPathSegment());
            try {
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    Downloader.download(path, file, "audio/*", null, WHOLE_FILE);
                } else {
                    try (InputStream in = context.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                callback.onLoaded(new DownloadResult(file));
            } catch (IOException e) {
                callback.onError(path, e instanceof FileNotFoundException ? ERROR_NOT_FOUND : ERROR_IO);
                callback.onLoaded(new DownloadResult(null));
            }
        }, "PlaylistFetcher").start();
    }
}
