/*
 * Runs playlist work on a background queue: a load reads a playlist file, checks its age and keeps
 * the result in a static field; an expand rebuilds that playlist with tracks from four string
 * array resources; a save writes it to a file. Each step sets a status that is held in a volatile
 * field and committed to shared preferences, so static helpers can report loading or saving from
 * any context. Results reach other components through local broadcasts and AudioService callbacks.
 * A cancel intent is handled in onStartCommand and marks the current loader and expander
 * cancelled.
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

public class Audioplayer_1588868409_561d04e813_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy on the main thread; it stays UNKNOWN
     * until the first intent sets a status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and not cleared in this class, so later load and expand requests
     * handled by the same instance are reported as cancelled once they reach their cancel checks.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on each load and save; onStartCommand and onDestroy reach it from the main thread
     * to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private static final String PREF_STATUS = "STATUS";
    static final String EXTRA_FILENAME = "com.example.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.example.amardig.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.example.amardig.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.example.amardig.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.example.amardig.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PREFS_NAME = "com.example.amardig.Audioplayer_1588868409_561d04e813.PlaylistManager";
    private static final String PLAYLIST_LOAD_ACTION = "com.example.amardig.Audioplayer_1588868409_561d04e813.PlaylistManager.action.LOAD";
    static final String PLAYLIST_EXPAND_ACTION = "com.example.amardig.Audioplayer_1588868409_561d04e813.PlaylistManager.action.EXPAND";
    private static final String PLAYLIST_SAVE_ACTION = "com.example.amardig.Audioplayer_1588868409_561d04e813.PlaylistManager.action.SAVE";
    private static final String PLAYLIST_CANCEL_ACTION = "com.example.amardig.Audioplayer_1588868409_561d04e813.PlaylistManager.action.CANCEL";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Shared by all instances: a load stores its result here, an expand reads it and replaces it
     * with the expanded playlist, and a save writes whatever it holds.
     */
    private static Playlist loadedPlaylist;
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public Audioplayer_1588868409_561d04e813_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588868409_561d04e813_PlaylistManager");
    }

    /**
     * Returns null for a stale, missing, unreadable, cancelled or failed file. If open leaves the
     * loader cancelled, no status is set here, so the caller's LOADING status stays; if it leaves
     * it failed, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The clock is read before open, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // With the default limit of 86,400,000 ms, a timestamp 90,000,000 ms old or
                    // 5,000 ms in the future gives STALE; a limit of 0 or less accepts any age.
                    long age = now - this.loader.timestamp;
                    // A positive maximum age rejects playlists that are too old or dated in the future
                    if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService learns of the playlist here, before onHandleIntent checks for
                    // cancellation and broadcasts.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException notFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The enum name is stored so getStatus can map it back; commit writes synchronously on the
     * calling thread, which for onHandleIntent is the worker thread.
     */
    private void persistStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The field is assigned only here, so it and the persisted copy stay in step; getStatus reads
     * only the persisted copy.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        persistStatus(PREF_STATUS, playlistStatus);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist or a null or empty name reports ERROR_SAVING; a null filename is then
        // left out of the error broadcast.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces the field, so a cancel intent during the save reaches this
            // loader.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) return;
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction("com.example.amardig.Audioplayer_1588868409_561d04e813" + ".PlaylistManager" + ".broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Receivers learn the failure from the current status name, for example ERROR_SAVING or
     * CANCELLED_LOADING; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.example.amardig.Audioplayer_1588868409_561d04e813" + ".PlaylistManager" + ".broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Reads the persisted status, not the field, so it needs no service instance; it returns
     * UNKNOWN until a status has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sharedPreferences != null) &&
                (sharedPreferences.contains(PREF_STATUS))) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * EXPANDING counts here as well as in isLoading; an expand can end with a save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * The prefix begins the load, expand, save and cancel actions and every broadcast action: the
     * prefix followed by broadcast.PLAYLIST_SAVED equals the saved action.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so destroying the service does not
        // cancel a save; a load still running or pending is marked cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) &&
                ((this.loader.isRunning()) || (this.loader.isPending()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
            this.expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (PLAYLIST_LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 24 hours, 86,400,000 ms; createLoadIntent passes
                // 0, which turns the age check off.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after loading, so a playlist already read and passed
                    // to AudioService is still reported as CANCELLED_LOADING and not stored. An
                    // expander cancelled earlier also counts.
                    if ((this.cancelled) || (((this.loader != null) && (this.loader.isCancelled()))
                    ) || ((this.expander != null) && (this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.example.amardig.Audioplayer_1588868409_561d04e813" + ".PlaylistManager" + ".broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before the broadcast so receivers can fetch
                            // the playlist with getLoadedPlaylist.
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.example.amardig.Audioplayer_1588868409_561d04e813" + ".PlaylistManager" + ".broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This carries STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // A null or empty filename skips loading altogether.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (PLAYLIST_EXPAND_ACTION.equals(action)) {
                // While this status stands, isLoading and isSaving both return true.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                // An expand needs a playlist from an earlier load; without one it reports
                // ERROR_EXPANDING with no playlist id.
                if (playlist != null) {
                    String playlistId = playlist.id;
                    boolean saveAfterExpanding = false;
                    // Each id must name a string array resource; the default 0 is not a valid
                    // resource id, so getStringArray would throw.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test: with the flag set, saveAfterExpanding
                    // becomes true and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point stops the expand before any
                    // resources are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the loaded playlist's id and title, copies
                            // its other metadata, then adds the tracks from the four arrays.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.author = playlist.author;
                                this.expander.category = playlist.category;
                                this.expander.description = playlist.description;
                                this.expander.artwork = playlist.artwork;
                                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked again after build, since a cancel can arrive from the main thread
                    // while tracks are added.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.example.amardig.Audioplayer_1588868409_561d04e813" + ".PlaylistManager" + ".broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later save
                            // writes the expanded version.
                            loadedPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // savePlaylist moves the status on to SAVING and then SAVED or
                        // ERROR_SAVING, so EXPANDED does not remain.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (PLAYLIST_SAVE_ACTION.equals(action)) {
                // If no playlist has been loaded, loadedPlaylist is null and savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancellation is handled here so it takes effect while another intent is being processed
        if ((intent != null) && (PLAYLIST_CANCEL_ACTION.equals(intent.getAction()))) {
            // The flag is volatile so the worker thread sees it; the loader and expander are
            // marked directly so the checks in onHandleIntent find them cancelled.
            this.cancelled = true;
            if (this.loader != null)
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            stopSelf();
        }
        // The cancel intent is still queued; when it reaches onHandleIntent it matches no action
        // and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Max age 0 turns off the staleness check, so a load started from this intent never ends as
     * STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(PLAYLIST_LOAD_ACTION, null, context, Audioplayer_1588868409_561d04e813_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }
}
