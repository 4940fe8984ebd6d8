/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each load, expand or save request records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static
 * isLoading, isExpanding and isSaving checks can read it from any Context without the service
 * instance. A loaded or expanded playlist is kept in a static field that expand and save then work
 * on, so a load or a setCurrentPlaylist call must come before either. A cancel intent is caught in
 * onStartCommand on the main thread, flags the running loader or expander, and stops the service.
 */
package com.garrira.hassan.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
public class Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; ACTION_CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.example.amardig.Audioplayer_1588869394_1e5bbb3aa1.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.example.amardig.Audioplayer_1588869394_1e5bbb3aa1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.amardig.Audioplayer_1588869394_1e5bbb3aa1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.amardig.Audioplayer_1588869394_1e5bbb3aa1.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions are built from getActionPrefix(), so a receiver must register for these
     * exact strings; all of them go out through LocalBroadcastManager, inside this app only.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    public static final String EXTRA_FILENAME =
            "com.example.amardig.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.example.amardig.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.example.amardig.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.example.amardig.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Carries a PlaylistStatus name() on error and not-loaded broadcasts, so a receiver can turn
     * it back with PlaylistStatus.valueOf.
     */
    static final String EXTRA_STATUS =
            "com.example.amardig.PlaylistManager.extra.STATUS";
    /**
     * A value of zero or less turns off the age check in loadPlaylist; when the extra is missing,
     * onHandleIntent uses one day.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preferences file holding the last status under STATUS_KEY as an enum name, read back by
     * readStatus.
     */
    private static final String STATUS_PREFS_NAME = "com.example.amardig.Audioplayer_1588869394_1e5bbb3aa1.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate; every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives this service instance, which stopSelf ends after a cancel;
     * load and expand replace it, and expand and save read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by a cancel and never reset on this instance, so any later load or expand handled by the
     * same instance reports cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the value last written to preferences; broadcastError reads it, so callers set the
     * status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load the specified playlist.
     * If the service is already performing a task this action will be queued.
     * @param filename The filename of the playlist to load.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service class; startService queues it behind any request
        // in progress.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of zero means the playlist is read whatever its timestamp, unlike the one-day
        // default used when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when loading is cancelled, fails, the file is missing, or the data is too old.
     * If loading was cancelled, the status is left as the caller set it. A loader that failed
     * without an exception sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist newPlaylist = null;

        // Load the playlist from the given file.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before open. Example: maxAgeMillis 86400000 and a timestamp
                // 90000000 ms before now give an elapsed time of 90000000, above the limit, so the
                // status becomes STALE and nothing is read.
                long now = System.currentTimeMillis();
                loader.open(this, filename);

                // A loader that was cancelled without failing leaves the status at LOADING here;
                // onHandleIntent then turns it into CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long timeElapsed = now - loader.timestamp;

                    // If it has been too long since the timestamp on this
                    // playlist we return an obsolete status.
                    if (maxAgeMillis <= 0 ||
                            (timeElapsed >= 0 && timeElapsed <= maxAgeMillis)) {
                        // The playlist is read only after the age test passes, and the audio
                        // service is told before onHandleIntent broadcasts PLAYLIST_LOADED.
                        newPlaylist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Hand the new playlist to the audio service.
                        AudioService.onPlaylistLoaded(newPlaylist);
                    } else {
                        // A negative elapsed time, from a timestamp later than now, also lands
                        // here unless the age check is off.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must stay before the
                // general one to yield NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null on every path except a completed read.
        return newPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been written; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The BROADCAST_* static initializers call this, so each broadcast action shares this prefix.
     */
    public static String getActionPrefix() {
        return "com.example.amardig.Audioplayer_1588869394_1e5bbb3aa1.PlaylistManager.";
    }

    /**
     * Lets other code seed the playlist that a later expand or save works on, without loading a
     * file first.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends at ERROR_SAVING with an error broadcast,
     * which leaves out the filename extra when it is null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Now save the new playlist
            setStatus(PlaylistStatus.SAVING);
            // The playlist is wrapped in a new loader held in the shared field, so a cancel
            // arriving during the save sets its state, while onDestroy leaves it alone as long as
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);

                    // SAVED is stored before the broadcast, so a receiver calling isSaving already
                    // gets false.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Both copies change together: the field serves broadcastError and onDestroy on this instance,
     * and the preferences serve the static readStatus checks.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously, so a readStatus call elsewhere sees the new value as soon as
     * setStatus returns.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS takes the current status field, so the specific failure state must already be
     * set; a null filename or playlistId leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcast.putExtra(Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so the answer reflects the last request even after this service
     * has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any onHandleIntent, since onCreate precedes the first onStartCommand.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The playlist manager service has been destroyed. Clean up any loader
     * that might be in the middle of loading or expanding.
     */
    @Override
    public void onDestroy() {
        // Make sure we clean up any loader we might be working on,
        // unless a playlist is being saved.
        if (status != PlaylistStatus.SAVING) {
            // Only a loader that is still pending or running is marked CANCELLED; a finished one
            // keeps its state.
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // Unlike the loader check above, the expander is checked whatever the status is.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        // super.onDestroy quits the IntentService worker looper, so queued requests that were not
        // yet handled are dropped.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any check, so isLoading reports true for the whole
                // request, even when the filename turns out to be empty.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and ends at ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation wins over the load result: a cancel received during the read
                    // gives CANCELLED_LOADING even if a playlist came back, and currentPlaylist is
                    // left unchanged. An expander left cancelled by an earlier expand also counts
                    // here.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist == null) {
                        // NOT_LOADED carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcast.putExtra(EXTRA_STATUS, this.status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    } else if (newPlaylist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast, so a receiver calling getCurrentPlaylist
                        // gets the new playlist.
                        currentPlaylist = newPlaylist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding, isLoading and isSaving all report
                // true until the expand ends.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist expandedPlaylist = null;
                // Read once into a local, so the whole expand works on one playlist even if the
                // static field changes meanwhile.
                final Playlist initialPlaylist = currentPlaylist;
                String playlistId = null;

                if (initialPlaylist != null) {
                    playlistId = initialPlaylist.id;
                    // All four array extras must be supplied: each id defaults to 0, which is
                    // never a valid resource id, and getStringArray throws
                    // Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, which does not equal the empty string, so it can
                    // still ask for a save; savePlaylist then ends at ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before this request ends it here, before any expander is
                    // built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.id);
                        return;
                    } else if (initialPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(
                                    initialPlaylist.id, initialPlaylist.title);

                            if (expander != null) {
                                // Now do the expansion.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // We need to make sure we preserve the metadata in the initial playlist
                                expander.author = initialPlaylist.author;
                                expander.category = initialPlaylist.category;
                                expander.description = initialPlaylist.description;
                                expander.artwork = initialPlaylist.artwork;

                                // build produces the playlist that replaces the current one once
                                // the cancel and null checks below pass.
                                expandedPlaylist = expander.addTracks(
                                        files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that reached the expander during addTracks or build wins over a
                    // built playlist, which is then discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // Order of steps: status EXPANDED, audio service told, broadcast sent,
                        // then the optional save moves the status through SAVING to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Tell the audio service about the expansion.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when no expanded playlist was produced; the receiver still gets
                        // the initial playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist checks its arguments, so a missing playlist or filename
                // still passes through SAVING on its way to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static currentPlaylist holds, as left by the last load,
                // expand or setCurrentPlaylist.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as startService is called, while
            // onHandleIntent runs later on the worker thread behind queued work; catching the
            // cancel here lets it reach a task that is already running.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Handle a cancel intent - we also have to clean up anything
                // that might be under way.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Shut ourselves down
                stopSelf();
            }
        }
        // The cancel intent is still passed to super, which queues it; onHandleIntent then does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
