/*
 * Downloads one URI at a time to a file and reports each stage as a local broadcast: start,
 * progress, completion, cancellation and errors. Each broadcast carries a copy of the extras of
 * the intent that caused it. Download requests run in order on the worker thread in
 * onHandleIntent. Cancel requests are checked earlier, on the main thread in onStartCommand. A
 * matching cancel sets the shared volatile cancelled flags. A cancel for a URI that is not running
 * is stored in queuedCancels until that URI's request starts. downloadFile holds a Wi-Fi lock
 * around Downloader.download, which reports through a fresh ProgressListener for each download.
 */
package com.garrira.hassan.amardig;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader extends IntentService {
    public static final String
            ACTION_CANCEL = "com.example.amardig.FileDownloader.action.CANCEL",
            BROADCAST_DOWNLOADING = "com.example.amardig.FileDownloader.broadcast.DOWNLOADING",
            BROADCAST_PROGRESS = "com.example.amardig.FileDownloader.broadcast.PROGRESS",
            BROADCAST_DOWNLOADED = "com.example.amardig.FileDownloader.broadcast.DOWNLOADED",
            BROADCAST_CANCELLED = "com.example.amardig.FileDownloader.broadcast.CANCELLED",
            BROADCAST_ERROR = "com.example.amardig.FileDownloader.broadcast.ERROR",
            EXTRA_TIMESTAMP = "com.example.amardig.extra.TIMESTAMP",
            EXTRA_FROM_URI = "com.example.amardig.extra.FROM_URI",
            EXTRA_TO_PATH = "com.example.amardig.extra.TO_PATH",
            EXTRA_ACCEPT_HEADER = "com.example.amardig.extra.ACCEPT_HEADER",
            EXTRA_UNACCEPTABLE_MIME_TYPES = "com.example.amardig.extra.UNACCEPTABLE_MIME_TYPES",
            EXTRA_OVERWRITE = "com.example.amardig.extra.OVERWRITE",
            EXTRA_PROGRESS_BYTES = "com.example.amardig.extra.PROGRESS_BYTES",
            EXTRA_TOTAL_BYTES = "com.example.amardig.extra.TOTAL_BYTES",
            EXTRA_ERROR_MESSAGE = "com.example.amardig.extra.ERROR_MESSAGE";
    /**
     * These describe the request now on the worker thread; onStartCommand reads them from the main
     * thread to decide whether a cancel matches.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy and reset at the start of each request;
     * onHandleIntent checks it after the transfer.
     */
    private volatile boolean cancelled;
    /** Cancel times of requests that were not running when their cancel arrived, by URI. */
    private final ConcurrentHashMap<String, Long> queuedCancels = new ConcurrentHashMap<>();
    /**
     * Assigned in onCreate; every broadcast in this service is sent through it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download, so a cancel only flags the listener of the transfer in progress.
     */
    volatile ProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = cancelled;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the superclass with no cancel handling.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();
        if (action != null && action.equals(ACTION_CANCEL)) {
            String cancelUri = intent.getStringExtra(EXTRA_FROM_URI);
            // A missing timestamp reads as 0, which isCancelInTime treats as matching any request.
            long cancelTime = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
            boolean timeOk = isCancelInTime(cancelTime, timestamp);

            // no URI cancels the current download; otherwise the URI must match and the request must not predate it
            if (cancelUri == null || (cancelUri.length() > 0 && cancelUri.equals(fromUri) && timeOk)) {
                cancelled = true;
                if (progressListener != null) progressListener.cancelled = cancelled;
                broadcastCancelled(fromUri, intent);
            } else if (cancelUri.length() > 0) {
                // A cancel for a URI that is not running is kept for later; a newer cancel for the
                // same URI replaces the stored time, and an empty URI is ignored.
                queuedCancels.put(cancelUri, cancelTime);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are still queued by the superclass after onStartCommand has handled them,
        // so they are dropped here.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // Reset so that a cancel aimed at an earlier request does not stop this one.
        cancelled = false;
        this.fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        this.timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH),
                acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // The queued cancel is removed whether or not its time fits, so it is used up by the first
        // request for that URI. For example, a cancel stamped 100 does not stop a request stamped
        // 150, and it is gone afterwards.
        Long cancelTime = fromUri == null ? null : queuedCancels.remove(fromUri);
        if (cancelTime != null && isCancelInTime(cancelTime, timestamp)) {
            broadcastCancelled(fromUri, intent);
            return;
        }

        // A missing URI skips the queued-cancel lookup above and ends here with an error
        // broadcast.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File toFile = this.downloadFile(fromUri, toPath, acceptHeader, unacceptable, overwrite, intent);
        // A cancel wins over a returned file. A null file here means downloadFile has already
        // broadcast an IOException as an error.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
        } else if (toFile != null) {
            broadcastDownloaded(fromUri, toFile.getAbsolutePath(), intent);
        }
    }

    /**
     * Whether a cancel stamped cancelTime applies to a request stamped requestTime.
     */
    private static boolean isCancelInTime(long cancelTime, long requestTime) {
        // A zero stamp on either side always matches. A cancel stamped 200 stops a request stamped
        // 150, but a cancel stamped 100 does not, so a cancel issued before the request was made
        // leaves it running.
        return cancelTime == 0 || requestTime == 0 || cancelTime >= requestTime;
    }

    /**
     * Each broadcast helper copies the triggering intent's extras first and then writes its own
     * keys, so the values set here replace same-named request extras.
     */
    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent);
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent);
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * toPath is the resolved absolute path, including any file name guessed from the URI.
     */
    private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent);
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * When called from onStartCommand, this receives the fromUri field, which is the latest
     * started request's URI or null, along with the cancel intent's extras.
     */
    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent);
        }

        intent.putExtra(EXTRA_FROM_URI, fromUri);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the target file, or null after broadcasting an IOException's message as an error.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptable, boolean overwrite, Intent originalIntent) {
        if (fromUri == null || toPath == null) return null;

        File toFile = new File(toPath);
        // For a directory target, URLUtil guesses a file name from the URI. The exception thrown
        // here is outside the try below, so it is not turned into an error broadcast.
        if (toFile.isDirectory()) {
            String toFileName = URLUtil.guessFileName(fromUri, null, null);
            if (toFileName == null) throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

            toFile = new File(toFile, toFileName);
        }

        // An existing file counts as done: onHandleIntent broadcasts DOWNLOADED without a
        // DOWNLOADING broadcast first.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }

        WifiManager.WifiLock wifiLock = ((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifiLock != null) {
                // Without reference counting, the single release in finally fully drops the lock.
                // If acquire fails, the error is logged and the download goes ahead without the
                // lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }

            broadcastDownloading(fromUri, toFile.getAbsolutePath(), originalIntent);
            // A cancel that arrives before this line only sets the service flag, which
            // onHandleIntent still checks after the transfer.
            progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
            Downloader.download(fromUri, toFile, acceptHeader, unacceptable, progressListener);
            return toFile;
        } catch (IOException ex) {
            ex.printStackTrace();
            broadcastError(fromUri, ex.getMessage(), originalIntent);
            return null;
        } finally {
            // Runs on every exit, including exceptions thrown by Downloader that this method does
            // not catch.
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
    }

    final class ProgressListener implements Downloader.ProgressCallback {
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;
        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // After a cancel, progress broadcasts stop and the returned true tells the downloader
            // about the cancel.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                if (originalIntent != null) {
                    intent.putExtras(originalIntent);
                }

                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

                broadcastManager.sendBroadcast(intent);
            }

            return cancelled;
        }

        @Override
        public final int getProgressStep() {
            // The step is 5% of the total, but never less than 2097152 bytes. For example, a total
            // of 100,000,000 gives 5,000,000, while 10,000,000 or an unset total of 0 gives
            // 2,097,152.
            return Math.max((int) (0.05D * this.totalBytes), 2097152);
        }
    }
}
