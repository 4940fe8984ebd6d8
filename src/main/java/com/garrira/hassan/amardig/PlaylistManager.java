/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome through local broadcasts, and stores a PlaylistStatus in shared preferences
 * so other components can poll it through readStatus, isLoading, isSaving and isExpanding. A
 * loaded or expanded playlist is kept in the static currentPlaylist, which later expand and save
 * requests take as their input, so a load has to succeed before either can produce a playlist.
 * Cancel requests are handled in onStartCommand on the main thread, outside the worker queue. They
 * reach a running load or expansion through the volatile cancelled flag and the loader and
 * expander fields.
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

public class PlaylistManager extends IntentService {
    /**
     * LOAD, SAVE and EXPAND are requests for onHandleIntent, CANCEL is acted on in onStartCommand,
     * and the remaining actions name the result broadcasts.
     */
    public static final String
            ACTION_PREFIX = "com.example.app.Audioplayer_1588860444_b40ba62745.PlaylistManager.",
            ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
            ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
            ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
            ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
            ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR",
            ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
            ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
            ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
            ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
            EXTRA_FILENAME = "com.example.app.PlaylistManager.extra.FILENAME",
            EXTRA_PLAYLIST_ID = "com.example.app.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_STATUS = "com.example.app.PlaylistManager.extra.STATUS",
            EXTRA_FILES_RES_ID = "com.example.app.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.example.app.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.example.app.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.example.app.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = "com.example.app.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_MAX_AGE_MILLISECS = "com.example.app.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The status is stored as the enum name under SAVE_KEY_STATUS in this private preferences
     * file, written by saveStatus and read back by readStatus.
     */
    private static final String
            PREFS_NAME = "com.example.app.Audioplayer_1588860444_b40ba62745.PlaylistManager",
            SAVE_KEY_STATUS = "STATUS";
    /**
     * Written on the main thread by onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile; once set it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled; // set by a cancel request
    /**
     * In-memory copy of the last status set. broadcastError and the not-loaded broadcast send its
     * name, so setStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in a field rather than a local so onStartCommand and onDestroy can mark it cancelled
     * while the worker is inside open or read; savePlaylist also reuses it for writing.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept in a field for the same reason, so a cancel request can reach an expansion in progress.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate, which runs before any intent is handled; every broadcast goes through it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives the service instance. It is set after a successful load or
     * expand and by setCurrentPlaylist, and it is read as the input of expand and save.
     */
    private static Playlist currentPlaylist;

    public PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1588860444_b40ba62745_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist skip the age check, unlike a LOAD intent without the
     * extra, which falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no age limit
        return intent;
    }

    // loads the playlist from the given file, unless it is older than maxAgeMillisecs
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before open, so the time spent opening does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillisecs = now - loader.timestamp;
                    // A timestamp later than now gives a negative age, which counts as expired
                    // whenever a limit is set. For example, with a limit of 3600000 and timestamp
                    // 7200000 ms before now, the age exceeds the limit and the result is STALE
                    // with a null playlist. A limit of zero or less skips the check.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        // playlist expired -- don't load it
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Reading happens only after the age check passes, and AudioService is
                        // told of the new playlist before onHandleIntent stores or broadcasts it.
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null when the playlist is stale, missing, unreadable, or the loader reports cancelled or
        // failed.
        return playlist;
    }

    /**
     * Success sets SAVED and sends broadcastSaved. A null playlist, a null or empty filename, or
     * an IOException from the write falls through to ERROR_SAVING and broadcastError.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // something must have gone wrong
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. saveStatus writes the string from
     * status.name(), so valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(SAVE_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(SAVE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Updates both the volatile field used by this instance and the preferences copy that the
     * static query methods read.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SAVE_KEY_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously on the calling thread, so the new status is stored before the
     * worker moves on.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The filename and playlist id are optional extras; the status extra carries whatever
     * setStatus last recorded.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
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
     * These three queries read the persisted status, so any component with a context can call them
     * without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean expanding = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    static boolean isLoading(ContextWrapper context) {
        boolean loading = false;
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here, and isSaving also treats it as saving.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            loading = true;
        }
        return loading;
    }

    static boolean isSaving(ContextWrapper context) {
        boolean saving = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            saving = true;
        }
        return saving;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while the status is SAVING, because savePlaylist uses
        // loader for the write.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A pending or running expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit defaults to 86400000 ms, which is 24 × 60 × 60 ×
                // 1000, or one day.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a playlist read just before a
                    // cancel request is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // send broadcast saying playlist loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on success, so a failed or stale
                            // load leaves the previous playlist in place.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                    // not loaded
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds whatever loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // A null or empty filename fails without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken into a local, so later changes to currentPlaylist do not affect this
                // expansion.
                Playlist original = currentPlaylist;
                if (original != null) {
                    String id = original.id;
                    // Each resource id defaults to 0, so the caller has to supply all four array
                    // ids for getStringArray to find them.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = false;
                    // A null filename passes this test, so with the save flag set, savePlaylist
                    // still runs and reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        save = true;
                    }
                    Playlist playlist = null;
                    // A cancel that arrived before the expander exists is caught here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    } else if (original != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new playlist keeps the original's id and title; its tracks come
                            // from the four resource arrays.
                            expander = new Playlist.PlaylistExpander(original.id, original.title);
                            if (expander != null) {
                                String[] expandedFiles = res.getStringArray(filesResId);
                                String[] expandedTitles = res.getStringArray(titlesResId);
                                String[] expandedDescriptions = res.getStringArray(descriptionsResId);
                                String[] expandedTrackTypes = res.getStringArray(trackTypesResId);
                                expander.author = original.author;
                                // The expander starts from the original's author, category,
                                // description and artwork. The four resource arrays are passed to
                                // addTracks.
                                expander.category = original.category;
                                expander.description = original.description;
                                expander.artwork = original.artwork;
                                playlist = expander.addTracks(expandedFiles, expandedTitles, expandedDescriptions,
                                        expandedTrackTypes).build();
                            }
                        }
                    }
                    // expanding was cancelled?
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told of the expanded playlist before it becomes
                        // currentPlaylist and before the broadcast goes out.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            // send broadcast saying playlist expanded
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving after expanding changes the final status from EXPANDED to SAVED
                        // or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else { // failure
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // With no current playlist there is no id to report, so both broadcast extras
                    // are left out.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and decides the final status; a null
                // currentPlaylist ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag covers work that has not yet created a loader or expander; the two
                // fields cover work already under way.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
