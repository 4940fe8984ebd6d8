/*
 * Keeps the audio cache map that is in use and drives four helper services (FileDownloader,
 * AudioCacheSaver, AudioCacheLoader, AudioCacheUpdater) through local broadcasts. It turns their
 * results into its own status broadcasts. Requests come as intents to onStartCommand or as
 * AudioCacheControl calls through the binder. download() puts the service in foreground mode and
 * counts each download it hands off; the receivers lower that count as results arrive, and at zero
 * they save the cache and leave foreground mode. Cache maps are shared by filename through a
 * static map. The three timestamps decide whether the cache in use needs saving, and onCreate must
 * run first because it creates the broadcast manager and registers the receivers.
 */
package com.garrira.hassan.amardig;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheControl
{
    /**
     * Set in onCreate. Every status broadcast this service sends, and every receiver it registers,
     * goes through this manager, so the traffic stays inside the app process.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Cache maps keyed by cache filename. It is static, so entries outlive this service instance.
     * It stays null until the first putCacheMap, which creates it as a ConcurrentHashMap.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    private long lastUpdateTime;      // time of the last change to audioCache
    private long lastSavedTime;       // when the last confirmed save began
    private long savingStartTime;     // when the save of savingFilename began
    /**
     * Name of the cache file whose map is in use; empty means no file has been selected yet.
     * download() and cancelDownload() stamp it into their requests, and the receivers compare it
     * with the filename in each result to decide whether the result belongs to the cache in use.
     */
    private String currentFilename = "";
    /**
     * A load waiting for a save to end. When it is non-empty, the saver receiver starts the loader
     * for it once the save of savingFilename is saved, cancelled or fails, and then clears it.
     */
    private String queuedFilename = "";
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Cache file that AudioCacheSaver is writing, or empty. startSaver will not start a second
     * save for the same name while it is set, and saver broadcasts for any other name are ignored.
     */
    private String savingFilename;

    /**
     * Cache file that AudioCacheLoader is loading, or empty. startLoader skips a repeat request
     * for this name, and cancel and error broadcasts only count when they name it.
     */
    private String loadingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;

    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Source URIs handed to FileDownloader whose final outcome has not arrived yet. The set is
     * created on first use and set back to null whenever it empties, so isQueued treats null as
     * "nothing pending".
     */
    private Set<String> pendingDownloads;

    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Optional extra listener. When it is non-null, cacheStatusListener forwards each item state
     * change to it after sending the broadcast.
     */
    private AudioCacheControl.StatusListener statusListener;

    /**
     * Given to every AudioCacheMap this service creates or adopts. A delete outcome becomes a
     * DELETED broadcast on success, or an error message that names the cached path on failure.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onFileDeleted(String sourceUri, String cachedPath, boolean success)
        {
            if (success) {
                broadcastDeleted(sourceUri, cachedPath);
            } else {
                broadcastErrorMessage(sourceUri, getString(R.string.unable_to_delete_file, cachedPath));
            }
        }
    };

    /**
     * Field initializers run in textual order, so deleteListener must be declared above this line
     * for the map to get a non-null listener. The status listener is attached later, in onCreate.
     */
    private AudioCacheMap audioCache = new AudioCacheMap( getDefaultCacheSize(), deleteListener );
    /**
     * Installed as the status listener of each map put in use. Each item state change first stamps
     * lastUpdateTime, which is what makes hasUnsavedChanges true, then broadcasts the change.
     */
    private AudioCacheControl.StatusListener cacheStatusListener = new AudioCacheControl.StatusListener() {

        @Override
        public final void onItemStateChanged(final String sourceUri, final CacheItem.State state)
        {
            // This stamp marks the cache as changed. For example, with lastSavedTime 1000, a
            // change at 1500 gives 1500 > 1000, so the cache counts as unsaved.
            lastUpdateTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction(actionStatusChange);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The state goes out as its enum constant name, so a receiver can turn it back into
            // the enum with CacheItem.State.valueOf.
            intent.putExtra(extraStatus, state.name());
            intent.putExtra(extraFile, sourceUri);
            localBroadcastManager.sendBroadcast(intent);

            if (statusListener != null) {
                statusListener.onItemStateChanged(sourceUri, state);
            }
        }
    };

    /**
     * Capacity argument handed to each AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize()
    {
        return 1024;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new ServiceBinder that wraps this instance, giving the client direct
        // access to the public AudioCacheControl methods.
        return new ServiceBinder<>(this);
    }

    /**
     * Called when the service is being started.  This is called before onStartCommand method
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // initialise local broadcastManager
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The progress receiver needs this manager to update the download notification in place.
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id that the builder passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {    // O for Oreo

            // Create a notification channel with required settings
            NotificationChannel notificationChannel = new NotificationChannel(mediaNotificationChannelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // Low importance, hidden on the lock screen, and no badge, lights or vibration, so
            // frequent progress updates do not disturb the user.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);

            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);

        }

        // A map that is missing or is the shared EMPTY sentinel is replaced, so the status
        // listener below is never attached to the sentinel.
        if (this.audioCache == null || this.audioCache == AudioCacheMap.EMPTY) {
            this.audioCache = new AudioCacheMap( getDefaultCacheSize(), deleteListener );
        }

        if (this.audioCache != null) {
            // From here on, every item state change in the map both marks the cache as changed and
            // is broadcast.
            this.audioCache.statusListener = cacheStatusListener;     // get status updates
        }

        // Register the broadcast receivers used to follow the helper services, creating them if necessary

        // FileDownloaderReceiver receives status broadcasts from FileDownloader service class (downloading, downloaded, progress, cancelled, errors)
        if (this.downloaderReceiver == null) {
            // The filter takes all five FileDownloader outcomes, which FileDownloaderReceiver
            // tells apart by action.
            IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_DOWNLOADED);
            filter.addAction(FileDownloader.BROADCAST_DOWNLOADING);
            filter.addAction(FileDownloader.BROADCAST_PROGRESS);
            filter.addAction(FileDownloader.BROADCAST_CANCELLED);
            filter.addAction(FileDownloader.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.downloaderReceiver, filter);
            }
        }

        // AudioCacheSaverReceiver enables this class to respond to broadcasts from AudioCacheSaver (e.g. save completed, cancelled or error)
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheSaver.BROADCAST_SAVED);
            filter.addAction(AudioCacheSaver.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheSaver.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.saverReceiver, filter);
                // Starting from empty means no saver broadcast matches until startSaver sets a
                // name, and the first save request is never skipped as a duplicate.
                this.savingFilename = "";
            }
        }

        // Receiver for broadcasts from AudioCacheLoader service class
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheLoader.BROADCAST_LOADED);
            filter.addAction(AudioCacheLoader.BROADCAST_FILE_NOT_FOUND);
            filter.addAction(AudioCacheLoader.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheLoader.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.loaderReceiver, filter);
                // Starting from empty means the first startLoader call always goes ahead.
                this.loadingFilename = "";
            }
        }

        // AudioCacheUpdaterReceiver enables this class to respond to broadcasts from AudioCacheUpdater helper service class
        if (this.updaterReceiver == null) {
            // AudioCacheUpdater reports on downloads it has recorded into cache files other than
            // the current one.
            IntentFilter filter = new IntentFilter(AudioCacheUpdater.BROADCAST_SAVED);
            filter.addAction(AudioCacheUpdater.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheUpdater.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.updaterReceiver, filter);
            }
        }

    }

    /**
     * Free used resources saving any unfinished business before closing service
     */
    @Override
    public void onDestroy() {

        // The receivers are unregistered first, so helper broadcasts that arrive after this point
        // no longer reach the service.
        if (this.downloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            // Clearing savingFilename before saveCurrentCache means startSaver will not skip the
            // final save, even if a save of the current file was already running.
            this.savingFilename = "";
        }

        if (this.loaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFilename = "";
        }

        if (this.updaterReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }

        // save audioCache if it has changes since it was last saved
        saveCurrentCache();

        // The map may stay in the static cacheMaps. Detaching the listeners keeps it from calling
        // back into this destroyed service.
        if (this.audioCache != null) {
            this.audioCache.statusListener = null;     // don't get status updates any longer
            this.audioCache.deleteListener = null;
        }
        this.audioCache = null;

        super.onDestroy();

    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each action name is one of the public action constants below. The same work is also
        // reachable through the binder methods.
        String action = intent.getAction();

        // Actions can be requested by Intent as well as by calling the public methods of this class through the binder
        if (action.equals(actionStart)) {
            // Do nothing - only starts AudioCacheService
        } else if (action.equals(actionSaveCache)) {

            // Save cache
            String filename = intent.getStringExtra(extraFilename);
            // A missing or empty filename falls back to the current cache file. If both are empty,
            // startSaver receives an empty name and does nothing.
            if ((filename == null || filename.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                filename = this.currentFilename;
            }
            // The extra defaults to false, so by default the save runs whether or not anything
            // changed.
            boolean onlyIfChanged = intent.getBooleanExtra(extraOnlyIfChanged, false);

            if ( !onlyIfChanged || hasUnsavedChanges() ) {
                saveCache(filename);
            }

        } else if (action.equals(actionLoadCache)) {

            // load the named cache, or the current one if no name is given
            String filename = intent.getStringExtra(extraFilename);
            // Same fallback as for saving. startLoader ignores an empty name and skips a file that
            // is already loading.
            if ((filename == null || filename.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                filename = this.currentFilename;
            }

            startLoader(filename);
        } else if (action.equals(actionSetItem)) {
            // not handled
        } else if (action.equals(actionDownload)) {

            // The extras map onto download's parameters. Both flags default to false, and the
            // pending autoplay intent may be absent (null).
            download( intent.getStringExtra(extraFromUri),    // source of file
                    intent.getBooleanExtra(extraOverwrite, false),
                    intent.getBooleanExtra(extraAutoplayFile, false),
                    intent.getParcelableExtra(extraAutoplayPending)
            );

        } else if (action.equals(actionDelete))
        {
            // deleteCachedFile does nothing for a missing or empty source extra.
            deleteCachedFile( intent.getStringExtra(extraFromUri) );
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // later.
        return true;
    }

    public static void putCacheMap(String filename, AudioCacheMap cacheMap)
    {
        // An empty or null filename is ignored. A null map removes the entry instead of storing
        // it, because ConcurrentHashMap does not accept null values.
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(filename, cacheMap);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Get the AudioCacheMap kept for an audio cache filename
     *
     * @param filename     AudioCacheMap file filename
     */

    public static AudioCacheMap getCacheMap(String filename)
    {
        // Returns null when the name is empty, when no map has been stored yet, or when nothing is
        // kept under the name.
        AudioCacheMap retval = null;

        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            retval = cacheMaps.get(filename);
        }

        return retval;
    }

    /**
     * Writes a "notfound_"-prefixed flag for the filename into the service's private preferences.
     * mergeAndDeleteFile reads the same key and skips files flagged this way. apply() writes
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename)
    {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Each download request raises foregroundCount once; the receivers lower it, and they leave
     * foreground mode when it reaches zero.
     */
    private void startForegroundNotification(Notification notification)
    {
        // foreground mode ends once no more downloads are active
        this.foregroundCount++;
        // Progress updates post under this same id, so they replace this foreground notification
        // instead of adding another one.
        startForeground( R.id.audio_download_notification, notification );
    }



    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * The builder is created once and reused. Whatever is set on it persists into later builds, so
     * callers set the content text (and progress) on each use.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        NotificationCompat.Builder retval = this.notificationBuilder;

        if (retval == null) {
            // Ongoing and alert-once settings let repeated progress posts update quietly, and the
            // entry cannot be swiped away while downloads run.
            retval = new NotificationCompat.Builder(getApplicationContext(), mediaNotificationChannelId)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")            // for AccessibilityEvents (TalkBack)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);

            this.notificationBuilder = retval;
        }

        return retval;
    }



    /**
     * Counts download requests that hold the service in foreground mode. download() raises it for
     * each download that it hands to FileDownloader. Each finished, cancelled
     * or failed pending download lowers it, and at zero the cache is saved and foreground mode
     * ends. It is clamped at zero, so extra completions cannot push it negative.
     */
    private int foregroundCount;

    /**
     * A saver broadcast only counts when it names savingFilename. Each of the three outcomes
     * clears savingFilename and then starts any queued load, so a deferred load waits until the
     * save ends.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // AudioCacheSaver does its job in the background, and broadcasts progress
            if (AudioCacheSaver.BROADCAST_SAVED.equals(action)) {
                String filename = intent.getStringExtra(extraFilename);
                if (filename != null && filename.equals(savingFilename)) {
                    // The save's start time is recorded, not the current time, so changes made
                    // while the save ran stay unsaved. For example, a save starts at 2000, an item
                    // changes at 2500, and SAVED arrives at 3000: lastSavedTime becomes 2000, and
                    // 2500 > 2000 still reports changes.
                    lastSavedTime = savingStartTime;

                    // broadcast status
                    Intent messageIntent = new Intent();
                    messageIntent.setAction(actionSaved);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    messageIntent.putExtra(extraFilename, filename);
                    localBroadcastManager.sendBroadcast(messageIntent);
                    savingFilename = "";

                    // The queued load runs only after the save of savingFilename has ended.
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }

            } else if (AudioCacheSaver.BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(extraFilename);
                // A cancelled save leaves lastSavedTime unchanged, so the cache still counts as
                // changed and a later saveCurrentCache writes it again.
                if (filename != null && filename.equals(savingFilename)) {

                    // broadcast status
                    broadcastCancelled(filename);
                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }

            } else if (AudioCacheSaver.BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(extraFilename);
                // As with a cancel, a failed save does not move lastSavedTime.
                if (filename != null && filename.equals(savingFilename)) {

                    // broadcast status
                    broadcastError();
                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * ArraySet holds each URI once, so repeated adds (from download() and from the DOWNLOADING
     * broadcast) leave a single entry.
     */
    private void addPendingDownload(String sourceUri)
    {
        if (this.pendingDownloads == null) {
            this.pendingDownloads = new ArraySet<>();
        }
        this.pendingDownloads.add(sourceUri);
    }

    /**
     * False for a null URI, or when no downloads are pending.
     */
    final boolean isQueued(String sourceUri)
    {
        return this.pendingDownloads != null && sourceUri != null && pendingDownloads.contains(sourceUri);
    }

    /**
     * Each download broadcast carries the cache filename that was current when the download was
     * requested. Results for that file are applied to the map in use. Results for other files are
     * applied only if the map in use already contains the source, and completed ones are also
     * passed to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {


        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean isCurrent = false;
            String audioCacheFilename = intent.getStringExtra(extraAudioCacheFileName);
            // isCurrent stays false when the broadcast has no cache filename, or when the user has
            // switched cache files since the request.
            if (audioCacheFilename != null && audioCacheFilename.equals(currentFilename)) {
                isCurrent = true;
            }

            // FileDownloader broadcasts DOWNLOADING once file downloading has started
            if (FileDownloader.BROADCAST_DOWNLOADING.equals(action)) {

                String sourceUri = intent.getStringExtra(extraFromUri);
                if (sourceUri != null && sourceUri.length() > 0) {
                    // The download belongs to another cache and this map does not know the source,
                    // so nothing here changes.
                    if (!isCurrent && !audioCache.contains(sourceUri)) {
                        // nothing to do
                    } else {
                        String cachedPath = intent.getStringExtra(extraToPath);
                        audioCache.setItemState(sourceUri, CacheItem.State.DOWNLOADING);       // broadcasts status change

                        // remember downloads started but not yet finished
                        addPendingDownload(sourceUri);

                        // Broadcast, so others know file is downloading
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction(actionDownloading);
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra(extraFromUri, sourceUri);
                        downloadingIntent.putExtra(extraToPath, cachedPath);

                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if (FileDownloader.BROADCAST_DOWNLOADED.equals(action)) {

                String sourceUri = intent.getStringExtra(extraFromUri);
                if (sourceUri != null && sourceUri.length() > 0) {
                    if (isCurrent || audioCache.contains(sourceUri) ) {
                        String cachedPath = intent.getStringExtra(extraToPath);
                        // The file is marked as existing before the state changes, so listeners
                        // reacting to DOWNLOADED see a usable cached file.
                        audioCache.setFileExists(sourceUri, true);  //cached file exists
                        audioCache.setItemState(sourceUri, CacheItem.State.DOWNLOADED);       // broadcasts status change

                        // Autoplay only fires when the broadcast carries the flag. A pending
                        // intent that was cancelled in the meantime is silently skipped.
                        if (intent.getBooleanExtra(extraAutoplayFile, false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra(extraAutoplayPending);
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignored
                                }
                            }
                        }

                        // Worked out before the removal below, because removing the URI would make
                        // isQueued false. A download for the current cache counts as pending even
                        // when it is not in the set.
                        boolean isPending = isCurrent || isQueued(sourceUri);

                        // remove from list of pending downloads
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(sourceUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // broadcast that file is downloaded
                        broadcastDownloaded(sourceUri, cachedPath);

                        // For example, two downloads raise foregroundCount to 2. The first
                        // completion lowers it to 1 and foreground mode stays. The second brings
                        // it to 0, which saves the cache and removes the notification.
                        if (isPending) {
                            // end foreground mode when no downloads are active
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }

                    // For a download that belongs to another cache file, AudioCacheUpdater records
                    // it into that file. This happens even when the map in use also contains the
                    // source.
                    if (!isCurrent) {

                        // let AudioCacheUpdater record the download in the audio cache file it belongs to
                        String path = intent.getStringExtra(extraToPath);
                        // The handoff needs a cache filename, a source and a destination path, all
                        // non-empty. Otherwise the download is not recorded anywhere else.
                        if (audioCacheFilename != null && !audioCacheFilename.isEmpty() && sourceUri != null && !sourceUri.isEmpty() && path != null && !path.isEmpty()) {
                            Intent audioCacheUpdaterIntent = new Intent(AudioCacheUpdater.ACTION_SET_DOWNLOADED, null, getApplicationContext(), AudioCacheUpdater.class);
                            // copy all extras
                            if (intent != null) {
                                // Copying every extra keeps the autoplay flag and pending intent
                                // with the request. AudioCacheUpdaterReceiver sends the autoplay
                                // intent when its SAVED broadcast carries them.
                                audioCacheUpdaterIntent.putExtras(intent.getExtras());
                            }
                            audioCacheUpdaterIntent.putExtra(extraAudioCacheFileName, audioCacheFilename);
                            audioCacheUpdaterIntent.putExtra(AudioCacheUpdater.EXTRA_KEY, sourceUri);
                            audioCacheUpdaterIntent.putExtra(AudioCacheUpdater.EXTRA_PATH, path);

                            ContextCompat.startForegroundService(AudioCacheService.this, audioCacheUpdaterIntent);
                        }
                    }


                }

            } else if (FileDownloader.BROADCAST_PROGRESS.equals(action)) {

                String sourceUri = intent.getStringExtra(extraFromUri);
                if (sourceUri != null && sourceUri.length() > 0) {
                    if (isCurrent || audioCache.contains(sourceUri)) {

                        // Missing byte counts default to 0.
                        long transferred = intent.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0);
                        long total = intent.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0);

                        // Only the last path segment is shown. For example, "/data/files/a.mp3"
                        // gives "a.mp3", "C:\x\b.mp3" (which has no '/') gives "b.mp3", and a name
                        // with no separator is shown whole.
                        String filename = intent.getStringExtra(extraToPath);
                        if (filename == null) {
                            filename = "";
                        } else {
                            // get string following last path separator ('/', or '\' if there is none)
                            char pathSeparator = '/';
                            int i = filename.lastIndexOf(pathSeparator);
                            if (i < 0) {
                                pathSeparator = '\\';
                                i = filename.lastIndexOf(pathSeparator);
                            }
                            if (i >= 0) {
                                filename = filename.substring(i + 1);
                            }
                        }

                        // When the total is unknown (0), setProgress(0, 0, false) shows no
                        // progress bar.
                        Notification notification = getNotificationBuilder()
                                .setContentText(filename)
                                .setProgress((int) total, (int) transferred, false)
                                .build();
                        // Posting under the foreground notification's id updates that notification
                        // in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);

                    }
                }

            } else if (FileDownloader.BROADCAST_CANCELLED.equals(action)) {
                String sourceUri = intent.getStringExtra(extraFromUri);
                if (sourceUri != null && sourceUri.length() > 0) {

                    if (isCurrent || audioCache.contains(sourceUri) ) {
                        // Here only membership in pendingDownloads makes the cancel count toward
                        // leaving foreground mode; being the current cache is not enough.
                        audioCache.setItemState( sourceUri, CacheItem.State.CANCELLED);       // broadcasts status change

                        boolean isPending = isQueued(sourceUri);

                        if (isPending) {

                            if (pendingDownloads != null) {
                                pendingDownloads.remove(sourceUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                        }

                        if (isPending) {

                            // end foreground mode when no downloads are active
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }

            } else if (FileDownloader.BROADCAST_ERROR.equals(action)) {
                String sourceUri = intent.getStringExtra(extraFromUri);
                if (sourceUri != null && sourceUri.length() > 0) {
                    if (isCurrent || audioCache.contains(sourceUri) ) {
                        // The state changes before the error broadcast, so listeners see ERROR
                        // first.
                        audioCache.setItemState( sourceUri, CacheItem.State.ERROR);

                        String message = intent.getStringExtra(extraErrorMessage);
                        if (message != null && message.length() > 0) {

                            // broadcast for anything visible receiving it
                            Intent messageIntent = new Intent();
                            messageIntent.setAction(actionError);
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // A downloader message travels in the FILE extra of the ERROR
                            // broadcast. broadcastError sends the same action with an empty FILE
                            // extra.
                            messageIntent.putExtra(extraFile, message);
                            localBroadcastManager.sendBroadcast(messageIntent);

                        } else {
                            broadcastError();
                        }

                        // As with DOWNLOADED, this is worked out before the removal, and downloads
                        // for the current cache count as pending.
                        boolean isPending = isCurrent || isQueued(sourceUri);
                        if (isPending) {

                            if (pendingDownloads != null) {
                                pendingDownloads.remove(sourceUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                        }

                        if (isPending) {

                            // end foreground mode when no downloads are active
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * The MERGE_AND_DELETE extra separates loads requested by mergeAndDeleteFile from ordinary
     * cache selection. Merge loads fold another file into the current cache and delete that file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (AudioCacheLoader.BROADCAST_LOADED.equals(action)) {
                String filename = intent.getStringExtra(extraFilename);
                if (filename != null && filename.length() > 0) {
                    // An ordinary load is only applied if its file is still the current one. A
                    // load for a file the user has since switched away from is dropped.
                    if (!intent.getBooleanExtra("com.example.amardig.extra.MERGE_AND_DELETE", false)) {

                        // only the current cache is selected once loaded
                        if (filename.equals(currentFilename)) {

                            // selectCache takes the map kept under filename and merges the entries
                            // in use into it when it is a different object. If no map is kept
                            // under that name, selectCache puts in a fresh placeholder and starts
                            // another load.
                            selectCache(filename, true);

                            if (filename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }

                            // Stamping the update time marks the merged result as unsaved, so the
                            // next saveCurrentCache writes it.
                            lastUpdateTime = System.currentTimeMillis();

                            // notify listeners that a new file has loaded
                            broadcastLoaded(filename);
                        }
                        // loadingFilename is cleared whether or not the file was applied, so a
                        // later startLoader for the same name is not skipped.
                        if (filename.equals(loadingFilename)) {
                            loadingFilename = "";
                        }

                    } else {

                        // merge the loaded cache with the currently loaded cache, then delete its file
                        if (filename.length() > 0 && !filename.equals(currentFilename)) {
                            AudioCacheMap cacheMap = getCacheMap(filename);
                            if (cacheMap != null) {

                                // The loaded map becomes the map in use, so it gets this service's
                                // listeners.
                                cacheMap.deleteListener = deleteListener;
                                cacheMap.statusListener = cacheStatusListener;

                                // Entries in use are merged into the loaded map, which then
                                // replaces the map in use under currentFilename. The other file's
                                // contents end up in the current cache.
                                if (cacheMap != audioCache && audioCache != null) {
                                    cacheMap.merge(audioCache);
                                }
                                audioCache = cacheMap;
                                putCacheMap(currentFilename, audioCache);

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory, where the cache file is kept.
                                File cacheFile = getFileStreamPath(filename);
                                if (cacheFile.exists()) {
                                    // the result of the deletion is not used
                                    new FileDeleteTask( new FileDeleteTask.Callback() {
                                        @Override
                                        public final void onComplete(boolean success)
                                        {
                                        }
                                    }).execute(cacheFile.getAbsolutePath());
                                }

                                // Flagging the file keeps mergeAndDeleteFile from asking for it
                                // again, even if the asynchronous delete has not finished yet.
                                markNotFound(AudioCacheService.this, filename);

                                if (filename != null && filename.length() > 0) {
                                    if (cacheMaps != null) {
                                        // The merged file's map is dropped from the shared maps,
                                        // so nothing selects or saves it under its old name.
                                        cacheMaps.remove(filename);
                                    }
                                }
                                lastUpdateTime = System.currentTimeMillis();
                                // LOADED is broadcast with the merged file's name, not with
                                // currentFilename.
                                broadcastLoaded(filename);

                            }
                        }
                    }

                }

            } else if (AudioCacheLoader.BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(extraFilename);
                // Only the load that is tracked as running is reported as cancelled.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }

            } else if (AudioCacheLoader.BROADCAST_FILE_NOT_FOUND.equals(action)) {
                String filename = intent.getStringExtra(extraFilename);
                // A merge file that cannot be found is flagged, so later merges skip it. No error
                // is broadcast for it.
                if (intent.getBooleanExtra("com.example.amardig.extra.MERGE_AND_DELETE", false)) {
                    // Note a cache was not found so don't keep trying to look for it
                    markNotFound(AudioCacheService.this, filename);
                } else {

                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }

            } else if (AudioCacheLoader.BROADCAST_ERROR.equals(action)) {

                String filename = intent.getStringExtra(extraFilename);
                // Errors during merge loads produce no broadcast and leave loadingFilename
                // untouched.
                if (!intent.getBooleanExtra("com.example.amardig.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }


    }

    /**
     * Finishes downloads that were handed to AudioCacheUpdater for other cache files. It updates
     * pendingDownloads and the foreground count, but never item state in the map in use.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (AudioCacheUpdater.BROADCAST_SAVED.equals(action)) {

                String sourceUri = intent.getStringExtra(AudioCacheUpdater.EXTRA_KEY);
                if (sourceUri != null && sourceUri.length() > 0) {
                    String cachedPath = intent.getStringExtra(AudioCacheUpdater.EXTRA_PATH);

                    if (intent.getBooleanExtra(extraAutoplayFile, false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra(extraAutoplayPending);
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignored
                            }
                        }
                    }

                    // Only URIs still in pendingDownloads lower foregroundCount. This is checked
                    // before the removal below.
                    boolean isPending = isQueued(sourceUri);
                    if (isPending) {
                        // remove from list of pending downloads
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(sourceUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                    }

                    // DOWNLOADED is broadcast for every successful record, pending or not.
                    broadcastDownloaded(sourceUri, cachedPath);

                    if (isPending) {
                        // end foreground mode when no downloads are active
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }


            } else if (AudioCacheUpdater.BROADCAST_CANCELLED.equals(action)) {
                String sourceUri = intent.getStringExtra(AudioCacheUpdater.EXTRA_KEY);
                // Cancels and errors only matter for URIs still pending. Other ones are ignored
                // without a broadcast.
                if (sourceUri != null && sourceUri.length() > 0 && isQueued(sourceUri)) {

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(sourceUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    // end foreground mode when no downloads are active
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }

            } else if (AudioCacheUpdater.BROADCAST_ERROR.equals(action)) {
                String sourceUri = intent.getStringExtra(AudioCacheUpdater.EXTRA_KEY);
                if (sourceUri != null && sourceUri.length() > 0 && isQueued(sourceUri)) {

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(sourceUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    // end foreground mode when no downloads are active
                    foregroundCount--;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * DOWNLOADED carries the source URI and the path of the cached file.
     */
    final void broadcastDownloaded(String sourceUri, String cachedPath)
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionDownloaded);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraFromUri, sourceUri);
        messageIntent.putExtra(extraToPath, cachedPath);
        localBroadcastManager.sendBroadcast(messageIntent);

    }

    final void broadcastDeleted(String sourceUri, String cachedPath)
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionDeleted);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraFromUri, sourceUri);
        messageIntent.putExtra(extraToPath, cachedPath);
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    final void broadcastLoaded(String filename)
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionLoaded);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraFilename, filename);
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    final void broadcastCancelled(String filename)
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionCancelled);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraFilename, filename);
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * The empty FILE extra tells receivers that no message came with the error.
     */
    final void broadcastError()
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionError);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraFile, "");
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    private void broadcastAlreadyInCache(String sourceUri, String cachedPath)
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionAlreadyInCache);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraFromUri, sourceUri);
        messageIntent.putExtra(extraToPath, cachedPath);
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * This error layout puts the message in ERROR_MESSAGE and the source URI in FILE.
     */
    final void broadcastErrorMessage(String sourceUri, String message)
    {
        Intent messageIntent = new Intent();
        messageIntent.setAction(actionError);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(extraErrorMessage, message);
        messageIntent.putExtra(extraFile, sourceUri);
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * Both times start at 0, so a fresh service reports no unsaved changes until an item state
     * changes or a cache loads.
     */
    private boolean hasUnsavedChanges()
    {
        // True once any item state changed, or a cache loaded, after the last confirmed save
        // began, so a change made while that save ran counts as unsaved. lastSavedTime only moves
        // when AudioCacheSaver reports SAVED for the file in savingFilename, so a cancelled or
        // failed save leaves the cache marked as changed.
        return lastUpdateTime > lastSavedTime;
    }

    /**
     * Queue sourceUri for download by FileDownloader, unless it is already queued or its cached file already exists
     */
    public final boolean download(final String sourceUri, final boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent)
    {
        // Returns true when the source is already pending, when its cached file already exists, or
        // when it is handed to FileDownloader. Returns false when there is no map, the source is
        // empty, or storage is unavailable.
        boolean retval = false;

        // already queued
        if (isQueued(sourceUri)) {
            // A source that is already pending is not requested a second time and does not raise
            // foregroundCount.
            retval = true;
        }
        else {

            if (audioCache != null) {

                if (sourceUri != null && sourceUri.length() > 0) {

                    // if the item is already in the cache and its file exists, take no further action
                    File cacheFile;
                    String cachedPath = "";

                    // With overwrite set, the existing-file check is skipped and the file is
                    // always downloaded again.
                    if (!overwrite && audioCache.hasCachedFile(sourceUri)) {

                            cachedPath = audioCache.getCachedPath(sourceUri);
                            cacheFile = new File(cachedPath);
                            // If the map lists a cached path but the file is gone from disk,
                            // retval stays false and the code falls through to download it again.
                            if (cacheFile.exists()) {

                                audioCache.setItemState(sourceUri, CacheItem.State.READY);       // broadcasts status change

                                broadcastAlreadyInCache(sourceUri, cachedPath);

                                retval = true;
                            }
                    }

                    if (!retval) {
                        // Download it
                        if (StorageHelper.isStorageAvailable()) {

                            audioCache.setItemState(sourceUri, CacheItem.State.QUEUED);       // broadcasts status change
                            // mkdirs also succeeds when the directory already exists; its result
                            // is not checked.
                            File cacheDir = new File(audioCache.getDirectory());
                            // Ensure that the directory exists
                            cacheDir.mkdirs();

                            // The path is generated and stored in the map before the request, so
                            // the map and FileDownloader use the same destination.
                            String generatedPath = audioCache.generateCachedPath(sourceUri);
                            audioCache.setCachedPath(sourceUri, generatedPath);

                            // download the data in background (service)
                            Intent intent = new Intent(this, FileDownloader.class);

                            // required extras
                            intent.putExtra(extraFromUri, sourceUri);
                            intent.putExtra(extraToPath, audioCache.getCachedPath(sourceUri));
                            // Audio content is requested, and HTML responses are listed as
                            // unacceptable below.
                            intent.putExtra(FileDownloader.EXTRA_ACCEPT_HEADER, "audio/*");

                            // optional extras
                            intent.putExtra(extraAutoplayFile, autoplay);

                            // The current cache filename travels with the request, so result
                            // broadcasts can be matched to it even after a cache switch.
                            intent.putExtra(extraAudioCacheFileName, currentFilename);
                            intent.putExtra(extraTimestamp, System.currentTimeMillis());

                            if (autoplayIntent != null) {
                                intent.putExtra(extraAutoplayPending, autoplayIntent);
                            }

                            intent.putExtra(extraOverwrite, overwrite);

                            ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                            unacceptableMimeTypes.add("text/html");

                            intent.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);

                            // Foreground mode (and the count) starts before FileDownloader is
                            // started. Each handed-off request raises foregroundCount exactly
                            // once.
                            Notification startForegroundNotification = getNotificationBuilder()
                                    .setContentText("")
                                    .build();
                            startForegroundNotification(startForegroundNotification);
                            startService(intent);
                            // The URI is added after the service start. The DOWNLOADING broadcast
                            // adds it again later, but the set keeps one copy.
                            addPendingDownload( sourceUri );

                            retval = true;

                        }
                    }
                }

            }

        }

        return retval;
    }

    public final boolean downloadFile(String sourceUri)
    {
        // A plain download: no overwrite, no autoplay, no pending intent.
        return download( sourceUri, false, false, null );
    }

    public final void cancelDownload(String sourceUri)
    {
        if (audioCache != null) {
            if (sourceUri != null && sourceUri.length() > 0) {
                // Only QUEUED or DOWNLOADING items are sent a cancel. The result comes back as a
                // CANCELLED broadcast, which updates state and foreground mode.
                CacheItem.State state = audioCache.getItemState(sourceUri);
                if (state == CacheItem.State.QUEUED || state == CacheItem.State.DOWNLOADING) {
                    Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra(extraFromUri, sourceUri);
                    intent.putExtra(extraTimestamp, System.currentTimeMillis());

                    intent.putExtra( extraAudioCacheFileName, currentFilename);

                    startService(intent);
                }

            }
        }
    }

    public final boolean deleteCachedFile(final String sourceUri)
    {
        // Returns true whenever the map lists a cached file, even if its path is empty. The
        // deletion itself runs asynchronously, and its callback updates the map and broadcasts the
        // outcome.
        boolean retval = false;

        if (audioCache != null) {
            if (sourceUri != null && sourceUri.length() > 0) {

                if (StorageHelper.isStorageAvailable()) {

                    if ( audioCache.hasCachedFile(sourceUri) ) {

                        final String path = audioCache.getCachedPath(sourceUri);
                        if (path != null && path.length() > 0) {
                            File file = new File(path);
                            if (file.exists()) {

                                FileDeleteTask.Callback callback = new FileDeleteTask.Callback()
                                {
                                    @Override
                                    public final void onComplete(boolean success)
                                    {

                                        if (success) {
                                            // After a successful delete the item stays in the map
                                            // in READY state, but its file is marked as absent.
                                            audioCache.setFileExists(sourceUri, false ); //fileExists
                                            audioCache.setItemState(sourceUri, CacheItem.State.READY);       // broadcasts status change

                                            broadcastDeleted( sourceUri, path );
                                        } else {
                                            broadcastErrorMessage( sourceUri, getString( R.string.unable_to_delete_file, path) );
                                        }
                                    }

                                };

                                new FileDeleteTask( callback ).execute( path );
                            } else {
                                // The file is already gone from disk, so only the map is
                                // corrected. No DELETED broadcast is sent.
                                audioCache.setFileExists(sourceUri, false);
                                audioCache.setItemState(sourceUri, CacheItem.State.READY);
                            }
                        }

                        retval = true;
                    }
                }

            }
        }

        return retval;
    }

    public final CacheItem getCacheItem(String sourceUri)
    {
        // With no map, CacheItem.empty() is returned instead of null. With a map, the result is
        // whatever getItem returns.
        CacheItem retval = null;

        if (audioCache != null) {
            retval = audioCache.getItem(sourceUri);
        } else {
            retval = CacheItem.empty();
        }

        return retval;
    }

    public final boolean isAvailable(String sourceUri)
    {
        boolean retval = false;

        if (audioCache != null) {
            retval = audioCache.contains(sourceUri);
        }

        return retval;
    }

    public final boolean hasCachedFile(String sourceUri)
    {
        boolean retval = false;

        if (audioCache != null) {
            retval = audioCache.hasCachedFile(sourceUri);
        }

        return retval;
    }

    public final String getCachedPath(String sourceUri)
    {
        // An empty string stands for "no map"; the getters below follow the same rule.
        String retval = "";

        if (audioCache != null) {
            retval = audioCache.getCachedPath(sourceUri);
        }

        return retval;
    }

    public final String getTempPath(String sourceUri)
    {
        String retval = "";

        if (audioCache != null) {
            retval = audioCache.getTempPath(sourceUri);
        }

        return retval;
    }

    public final void setItemSize( String sourceUri, int size )
    {
        if (audioCache != null) {
            audioCache.setItemSize(sourceUri, size);
        }
    }

    public final void updateItem( String sourceUri, int size, CacheItem.State state )
    {
        if (audioCache != null) {
            audioCache.updateItem(sourceUri, size, state);
        }
    }

    public final void setItemState( String sourceUri, CacheItem.State state )
    {
        if (audioCache != null) {
            audioCache.setItemState(sourceUri, state);
        }

    }

    public final void setFileExists( String sourceUri, boolean fileExists )
    {
        if (audioCache != null) {
            audioCache.setFileExists(sourceUri, fileExists);
        }
    }

    public final String getCacheDirectory()
    {
        String retval = "";
        if (audioCache != null) {
            retval = audioCache.getDirectory();
        }

        return retval;
    }

    /**
     * Have AudioCacheLoader load the named cache file so it is merged into the current cache and then deleted,
     * unless the file was marked as not found or is the current cache file.
     * @param filename
     */
    public final void mergeAndDeleteFile(final String filename)
    {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                // The flag is the one markNotFound writes under the "notfound_" key. A file
                // flagged there is never requested again.
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    notFound = sharedPreferences.getBoolean("notfound_" + filename, false);
                }
            }
            if ( !notFound ) {
                // loadingFilename is not set here, so the merge load does not block, and is not
                // blocked by, an ordinary load.
                if ( !filename.equals(currentFilename) ) {

                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra(extraFilename, filename);
                    // AudioCacheLoaderReceiver checks this same extra on the result broadcasts to
                    // choose the merge branch.
                    intent.putExtra("com.example.amardig.extra.MERGE_AND_DELETE", true);
                    startService(intent);

                }
            }

        }

    }

    /**
     * Switch to the audio cache kept for filename, saving the previous one first.
     */
    public final void selectCacheFile(final String filename)
    {
        if (filename.length() > 0) {

            if (audioCache != null) {
                if (filename.equals(currentFilename)) {

                } else {

                    // For a first selection the items made before any file was chosen are merged
                    // into the selected cache. A switch between files stores and saves the old map
                    // first, then selects the new one without merging.
                    if (currentFilename == null || currentFilename.length() <= 0) {
                        selectCache( filename, true );
                    } else {

                        // update the map of the previous file with any changes
                        putCacheMap( currentFilename, audioCache );

                        // save the previous file with any changes
                        saveCache( currentFilename );

                        // No merge, so entries of the previous file do not leak into the newly
                        // selected one.
                        selectCache( filename, false );
                    }

                }
            } else {
                // With no map in use there is nothing to merge.
                selectCache( filename, false );
            }

        }

    }

     private void selectCache(String filename, boolean mergeCurrent)
     {
         // A map already kept under filename is reused. Otherwise an empty placeholder takes its
         // place at once and the loader is started, so callers see a usable cache while the file
         // loads. When LOADED arrives for the current file, this method runs again with mergeCurrent
         // true.
         AudioCacheMap cacheMap = getCacheMap(filename);
         if (cacheMap == null) {
             // The placeholder starts empty, or holds a copy of the entries in use when merging,
             // until the loaded file replaces it.
             AudioCacheMap defaultCacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
             if (mergeCurrent && this.audioCache != null) defaultCacheMap.merge(this.audioCache);
             this.audioCache = defaultCacheMap;
             defaultCacheMap.statusListener = cacheStatusListener;

             // Storing the placeholder means a second selection of the same name reuses it instead
             // of making another one.
             putCacheMap( filename, this.audioCache );

             // start loading new cache from storage
             startLoader( filename );
         } else {
             cacheMap.deleteListener = deleteListener;
             cacheMap.statusListener = cacheStatusListener;
             // With mergeCurrent, entries of the cache in use are merged into the selected map unless
             // both are the same object. This carries over items changed while the file was
             // loading, or before any file was selected.
             if (mergeCurrent && this.audioCache != null) {
                 if (cacheMap != this.audioCache) {
                     // merge
                     cacheMap.merge(this.audioCache);
                 }
             }
             this.audioCache = cacheMap;
         }

         this.currentFilename = filename;
     }

    final void startLoader(String filename)
    {
        if (filename != null && filename.length() > 0) {
            if ( !filename.equals(loadingFilename) ) {
                Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                loadIntent.putExtra(extraFilename, filename);
                // The name is recorded before the service starts, so a repeat request for the same
                // name is skipped.
                loadingFilename = filename;

                startService(loadIntent);

                // A direct load fulfils the queued one, so the saver receiver will not start it
                // again.
                if (filename.equals(queuedFilename)) {
                    queuedFilename = "";
                }

            }
        }
    }


    /**
     * Save the current cache if it has changed since it was last saved
     */
    private void saveCurrentCache()
    {
        // Saves under currentFilename. An empty name makes startSaver do nothing.
        if (hasUnsavedChanges()) {
            startSaver( currentFilename, audioCache );
        }
    }

    private void saveCache(String filename)
    {
        // Saves the map in use under any given name without checking for changes. For example,
        // selectCacheFile uses it to save the previous file before switching.
        startSaver( filename, audioCache );
    }

    /**
     * Start AudioCacheSaver for filename, first keeping cacheMap in the static map under that filename
     */
    private void startSaver(String filename, AudioCacheMap cacheMap)
    {
        if (filename != null && filename.length() > 0) {
            if (cacheMap != null) {
                // A save already running for this name is not restarted. A request for a different
                // name replaces savingFilename, so broadcasts from the earlier save are then
                // ignored.
                if ( !filename.equals(savingFilename) ) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    putCacheMap(filename, cacheMap);
                    intent.putExtra(extraFilename, filename);
                    savingFilename = filename;
                    // The saver receiver copies this time into lastSavedTime on SAVED.
                    savingStartTime = System.currentTimeMillis();

                    ContextCompat.startForegroundService(this, intent);
                }
            }
        }

    }

    /**
     * Action and extra names shared by the requests and broadcasts above. The public ones are
     * exposed so other classes can refer to them.
     */
    static final String actionStatusChange = "com.example.amardig.AudioCache.broadcast.STATUS_CHANGE";
    private static final String extraFile = "com.example.amardig.extra.FILE";
    private static final String extraStatus = "com.example.amardig.extra.STATUS";


    private static final String actionAlreadyInCache ="com.example.amardig.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String extraFromUri = "com.example.amardig.extra.FROM_URI";
    public static final String extraToPath = "com.example.amardig.extra.TO_PATH";

    private static final String actionCancelled = "com.example.amardig.AudioCache.broadcast.CANCELLED";
    private static final String extraFilename = "com.example.amardig.extra.FILENAME";


    private static final String actionLoaded = "com.example.amardig.AudioCache.broadcast.LOADED";
    private static final String actionSaved = "com.example.amardig.AudioCache.broadcast.SAVED";

    private static final String actionDownloaded = "com.example.amardig.AudioCache.broadcast.DOWNLOADED";
    private static final String extraOnlyIfChanged = "com.example.amardig.extra.ONLY_IF_CHANGED";
    private static final String extraOverwrite = "com.example.amardig.extra.OVERWRITE";

    private static final String extraAutoplayFile =  "com.example.amardig.extra.AUTOPLAY";
    private static final String extraAutoplayPending =  "com.example.amardig.extra.AUTOPLAY_INTENT";

    private static final String extraErrorMessage = "com.example.amardig.extra.ERROR_MESSAGE";
    private static final String actionError = "com.example.amardig.AudioCache.broadcast.ERROR";

    private static final String extraAudioCacheFileName = "com.example.amardig.extra.AUDIO_CACHE_FILENAME";

    private static final String extraTimestamp = "com.example.amardig.extra.TIMESTAMP";

    public static final String actionDownload = "com.example.amardig.AudioCache.action.DOWNLOAD";
    private static final String actionDownloading = "com.example.amardig.AudioCache.broadcast.DOWNLOADING";

    private static final String actionDeleted = "com.example.amardig.AudioCache.broadcast.DELETED";
    public static final String actionDelete = "com.example.amardig.AudioCache.action.DELETE";

    public static final String actionStart = "com.example.amardig.AudioCache.action.START";
    public static final String actionSaveCache = "com.example.amardig.AudioCache.action.SAVE_CACHE";
    public static final String actionLoadCache = "com.example.amardig.AudioCache.action.LOAD_CACHE";
    public static final String actionSetItem = "com.example.amardig.AudioCache.action.SET_ITEM";

    /**
     * The channel id used both for the channel created in onCreate and by the notification
     * builder.
     */
    private static final String mediaNotificationChannelId = "audio_cache";

}
