/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time; onHandleIntent picks the work by the intent's action, which shares
 * getActionPrefix with the outgoing broadcast actions. Load goes through loadPlaylist. Expand
 * builds a new playlist from the current one plus four string-array resources and can chain into
 * savePlaylist. Every step records a PlaylistStatus through setStatus, which keeps it in a field
 * and also commits it to shared preferences, so the static helpers such as readStatus and
 * isExpanding can query it from other components. Results go out as local broadcasts, and the last
 * loaded or expanded playlist lives in a static field that outlives the service instance. A cancel
 * intent is intercepted in onStartCommand on the main thread, where it flags the running loader or
 * expander for the worker to notice.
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

public class Audioplayer_1588868811_7f82a56a3f_PlaylistManager extends IntentService {
    /**
     * The constants are built by calling getActionPrefix during class initialisation. The
     * "broadcast." actions are sent out by this service, and the "action." actions are the
     * requests it accepts.
     */
    private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    /**
     * Names the preferences file that holds the status under the key "STATUS", written by
     * writeStatus and read by readStatus.
     */
    private static final String PREFS_NAME = "com.example.amardig.Audioplayer_1588868811_7f82a56a3f.PlaylistManager";
    private static final String EXTRA_PLAYLIST_ID = "com.example.amardig.PlaylistManager" + ".extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.example.amardig.PlaylistManager" + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.amardig.PlaylistManager" + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.example.amardig.PlaylistManager" + ".extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.example.amardig.PlaylistManager" + ".extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.example.amardig.PlaylistManager" + ".extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.amardig.PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.amardig.PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.amardig.PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * Static, so it is shared by every instance and by the static accessors. Load and expand
     * replace it only on success, and save and expand read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set to true only in onStartCommand on the main thread, and read by the worker between steps
     * of a load or an expand.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588868811_7f82a56a3f_PlaylistManager() {
        super("Audioplayer_1588868811_7f82a56a3f_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Sends a maximum age of 0, which turns off the staleness check in loadPlaylist, since that
     * check only runs for positive ages. Without the extra, onHandleIntent would fall back to
     * 86400000 ms, which is one day.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1588868811_7f82a56a3f_PlaylistManager.class);
        intent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, failed, stale, not found or hits an I/O error.
     * A cancel leaves the status at whatever the caller last set. A failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // open has to come before timestamp and read are used, and the cancel and fail flags
            // it may set are checked straight after it.
            this.loader.open(this, filename);
            if (this.loader.isCancelled() || this.loader.hasFailed()) {
                if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // A positive maximum age rejects playlists that are too old or dated in the future.
            if (maxAgeMillis > 0L) {
                // With maxAgeMillis 86400000, a file stamped 90000000 ms ago gives an age above
                // the limit, and a timestamp 1000 ms ahead of now gives an age of -1000; both set
                // STALE.
                final long age = currentTimeMillis - this.loader.timestamp;
                if (age < 0L || age > maxAgeMillis) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
            }
            playlist = this.loader.read(this);
            this.setStatus(PlaylistStatus.FRESH);
            // AudioService hears about the playlist here, before onHandleIntent stores it in
            // currentPlaylist and broadcasts it.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        }
        catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }

    /**
     * Reads the committed status from preferences rather than from an instance, so it works when
     * the service is not running. It returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {
        return "com.example.amardig.Audioplayer_1588868811_7f82a56a3f" + ".PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1588868811_7f82a56a3f_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
     * broadcast, and nothing is written.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // Replaces the shared loader field. While status is SAVING, onDestroy leaves this loader
        // alone instead of marking it cancelled.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * The field is set before the preference write, so broadcastError, which reads this.status,
     * always reports the status just set.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.writeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the status is persisted before the next broadcast goes out
     * and readers elsewhere see the same value.
     */
    private void writeStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, playlistStatus.name());
        editor.commit();
    }

    /**
     * The status extra is taken from the field, so every caller sets the failure status first.
     * Filename and playlist id are added only when they are not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588868811_7f82a56a3f_PlaylistManager.currentPlaylist;
    }

    /**
     * Like the other two helpers below, this checks the persisted status rather than this
     * instance's field.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so onCreate must run before any intent is
        // handled, which the service lifecycle ensures.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks a pending or running load as cancelled by setting its state directly. A save is
        // skipped so that a write in progress is not flagged as cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_LOAD.equals(action)) {
            // LOADING is committed first, so isLoadingOrExpanding reports true for the whole load.
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
            // The cancel check wins even when a playlist was returned, replacing its status with
            // CANCELLED_LOADING. An expander left cancelled by an earlier expand in this same
            // instance also triggers it.
            if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist changes only on a successful load, so an EXPAND that follows
                    // works on this playlist.
                    Audioplayer_1588868811_7f82a56a3f_PlaylistManager.currentPlaylist = playlist;
                    loadedIntent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                }
                return;
            }
            final Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status here is what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
            // LOADING after a cancelled open.
            notLoadedIntent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_STATUS, this.status.name());
            notLoadedIntent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME, filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
        }
        else if (Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_EXPAND.equals(action)) {
            // EXPAND needs a current playlist from an earlier load or from setCurrentPlaylist;
            // without one it fails with ERROR_EXPANDING.
            this.setStatus(PlaylistStatus.EXPANDING);
            final Playlist original = Audioplayer_1588868811_7f82a56a3f_PlaylistManager.currentPlaylist;
            if (original == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            final String playlistId = original.id;
            // The four resource ids default to 0 when absent, so callers must supply all of them
            // for getStringArray to find the arrays.
            final int filesResId = intent.getIntExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME);
            // An empty filename turns off saving. A null filename still passes this test, and
            // savePlaylist then rejects it with ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded = null;
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, original.id);
                return;
            }
            else if (original != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    // The expander takes the original's id and title, then its description,
                    // artwork, author and category, so the expanded playlist keeps the same id and
                    // metadata with the resource tracks added.
                    this.expander = new Playlist.PlaylistExpander(original.id, original.title);
                    if (this.expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        this.expander.description = original.description;
                        this.expander.artwork = original.artwork;
                        this.expander.author = original.author;
                        this.expander.category = original.category;
                        expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after the build, so a cancel that arrives during addTracks or build discards
            // the result.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if (expanded != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told before the broadcast and before currentPlaylist is
                // replaced.
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1588868811_7f82a56a3f_PlaylistManager.currentPlaylist = expanded;
                    expandedIntent.putExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                }
                // Saving runs on the same worker call, so the status moves EXPANDED, then SAVING,
                // then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    this.savePlaylist(expanded, filename);
                    return;
                }
            }
            else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
            }
        }
        else if (Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds at this moment; when it is null, savePlaylist
            // reports ERROR_SAVING.
            this.savePlaylist(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.currentPlaylist, intent.getStringExtra(Audioplayer_1588868811_7f82a56a3f_PlaylistManager.EXTRA_FILENAME));
        }
        else if (Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread even while the worker is busy with an earlier
        // intent, so the flags set here reach work already in progress. The cancel intent is still
        // passed to super, which queues it, and onHandleIntent then does nothing with it.
        if (intent != null && Audioplayer_1588868811_7f82a56a3f_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
