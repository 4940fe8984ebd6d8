/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * each chosen by an action string built from a shared prefix. onHandleIntent sends each action to
 * loadPlaylist, the expander path or savePlaylist, and every step records its PlaylistStatus
 * through setStatus. setStatus keeps the status in a volatile field and commits it to shared
 * preferences, so the static helpers such as getStatus can read it from other components. Results
 * go out as local broadcasts, and a loaded or expanded playlist becomes the static current
 * playlist. A CANCEL intent is handled in onStartCommand on the main thread, so it can flag the
 * running loader or expander while onHandleIntent is busy.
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
 * Asynchronously manages all operations on {@link Playlist}s.
 * Current functionality includes {@link PlaylistStatus#LOADING loading}
 * and {@link PlaylistStatus#SAVING saving} a playlist from/to storage,
 * and {@link PlaylistStatus#EXPANDING expanding} a playlist to include more information fields.
 */
public class Audioplayer_1588869582_8a7efcf4b6_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance; it is set by broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded or setCurrentPlaylist, and read by the EXPAND and SAVE actions.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onDestroy and the broadcast helpers read it while the worker thread updates
     * it; getStatus returns the persisted copy, not this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by load and save; savePlaylist replaces it, so after a save it points at the saving
     * loader rather than the last load.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent on the main thread and checked by the worker thread in the LOAD and
     * EXPAND paths.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate, so every broadcast helper depends on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Public so receivers can build matching action names; the broadcast actions are also derived
     * from this prefix.
     */
    public static String getActionPrefix() {
        return "com.example.amardig.Audioplayer_1588869582_8a7efcf4b6.PlaylistManager.";
    }

    private static final String ACTION_PREFIX = getActionPrefix();

    /**
     * Prefix for every extra key; package-visible so callers that build intents outside this class
     * use the same keys.
     */
    static final String
            EXTRA_PREFIX = "com.example.amardig.PlaylistManager.extra.";

    /**
     * Name of the preferences file where saveStatus writes the "STATUS" key and getStatus reads
     * it.
     */
    private static final String
            PREFS_NAME = "com.example.amardig.Audioplayer_1588869582_8a7efcf4b6.PlaylistManager";

    /**
     * Creates a load intent using the provided parameters
     * @param context The current application or data store context
     * @param filename The filename of the playlist
     * @return The created LOAD intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The intent names this service class explicitly and carries no data URI.
        Intent intent = new Intent(
                ACTION_PREFIX +"action.LOAD",
                null, context, Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.class);

        intent.putExtra(EXTRA_PREFIX +"FILENAME", filename);
        // A max age of 0 makes loadPlaylist skip the freshness check, so loads started through
        // this helper accept data of any age; leaving the extra out would fall back to
        // DEFAULT_MAX_AGE_MILLIS instead.
        intent.putExtra(EXTRA_PREFIX +"MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * Opens the file, compares the loader's timestamp with the time taken before opening, and
     * reads only when the data is fresh enough; it returns null for stale, failed, cancelled or
     * missing files and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null){
            // Only assigned in the catch blocks and handed to setStatus.
            PlaylistStatus failureStatus;
            try {
                // Taken before open, so the time spent opening does not count toward the data's
                // age.
                long checkTimeMillis = System.currentTimeMillis();

                loader.open(this, filename);

                if (!(loader.isCancelled() ||
                        loader.hasFailed())) {
                    // Example: a check time of 10,000 and a timestamp of 4,000 give an age of
                    // 6,000 ms, which is accepted when maxAgeMillis is at least 6,000.
                    long dataAgeMillis = checkTimeMillis - loader.timestamp;

                    // A non-positive max age disables the check; otherwise a negative age, meaning
                    // a timestamp later than the check time, counts as stale.
                    if (maxAgeMillis <= 0 || (dataAgeMillis >= 0 && dataAgeMillis <= maxAgeMillis))
                    {
                        // Load the playlist
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService hears of the playlist here, before onHandleIntent decides
                        // whether to broadcast it.
                        AudioService.onPlaylistLoaded(playlist);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    // A cancelled loader gets no status here; onHandleIntent then reports
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // Returning here skips the failure handling below, which only the catch blocks
                // reach.
                return playlist;

            } catch(FileNotFoundException e){
                // This catch must precede the IOException catch because FileNotFoundException is
                // its subclass.
                failureStatus = PlaylistStatus.NOT_FOUND;

            } catch(IOException e){
                e.printStackTrace();
                failureStatus = PlaylistStatus.ERROR_LOADING;
            }

            setStatus(failureStatus);
        }

        return playlist;
    }

    /**
     * Gets the status of the most recent operation on the current playlist
     * @param context The current application context
     * @return The status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads whatever setStatus last committed, so it works from any component even when no
        // service is running; it gives UNKNOWN when nothing was ever stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // The stored text must be a PlaylistStatus name, because valueOf throws for any other
            // string.
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(
                        prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current playlist
     * @param playlist The playlist to set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so the value is shared with every service instance, and the EXPAND and SAVE
        // actions work on it.
        Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Gets the current playlist
     * @return The current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks whether a playlist is currently being expanded
     * @param context The current application context
     * @return whether a playlist is currently being expanded
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the current playlist is being loaded or expanded
     * @param context The current application context
     * @return Whether the current playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Like the other status checks, this reads the persisted value, so a caller needs only a
        // context and no binding to the service.
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the current playlist is being saved or expanded
     * @param context The current application context
     * @return Whether the current playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any broadcast helper; IntentService calls onHandleIntent only after
        // onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone. Only a loader that is still pending or running is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning())
                loader.state
                        = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is stopped through its own cancel method, unlike the loader, whose state
        // field is set directly.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    static final String EXTRA_FILENAME = EXTRA_PREFIX +"FILENAME";

    /**
     * 1000 × 60 × 60 × 6 × 4 = 86,400,000 ms, which is 24 hours; this default is used only when a
     * LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLIS = 1000L * 60 * 60 * 6 * 4;
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Actions are matched by rebuilding ACTION_PREFIX plus a suffix, so senders must use
            // the same prefix.
            if ((ACTION_PREFIX +"action.LOAD").equals(action)) {

                // Set before the filename check, so even a rejected request first persists
                // LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLIS);

                // Null and empty filenames both lead to ERROR_LOADING without touching the loader.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any of the three cancellation signals overrides a loaded result, so a
                    // playlist read before the cancel is not broadcast.
                    if (cancelled
                            || ((loader != null && loader.isCancelled()))
                            || ((expander != null && expander.isCancelled()))) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        // Loaded the playlist successfully
                        broadcastPlaylistLoaded(playlist, filename);

                    } else {
                        // Failed to load the playlist
                        broadcastPlaylistNotLoaded(filename);
                    }

                } else {
                    // Failed to load the playlist
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename may be null here; broadcastError then leaves out the filename
                    // extra.
                    broadcastError(filename, null);
                }


            } else if ((ACTION_PREFIX +"action.EXPAND").equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a successful load or
                // setCurrentPlaylist must have set it first.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (playlist != null) {

                    String playlistId = playlist.id;

                    // Each id names a string-array resource; the four arrays read below are passed
                    // together to addTracks.
                    int filesResId = intent.getIntExtra(
                            EXTRA_PREFIX +"FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            EXTRA_PREFIX +"TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_PREFIX +"DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
                                    false);

                    // A CANCEL that has already arrived stops the request before any resources are
                    // read; the return skips the result checks below.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;

                    } else if (playlist != null) {
                        Resources res = getResources();
                        if(res != null) {
                            // A new expander is made for each request and kept in the field, so
                            // onStartCommand and onDestroy can cancel it while addTracks runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Metadata is copied onto the expander before addTracks() so the
                                // built playlist keeps it.
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expandedPlaylist = expander.addTracks(
                                        files, titles, descriptions, trackTypes)
                                        .build();
                            }

                        }
                    }

                    // A cancel during addTracks wins over a built result, so a cancelled expansion
                    // is never broadcast or saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        // Success
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the audio service
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Overwrite the last playlist
                        broadcastPlaylistExpanded(expandedPlaylist);

                        // Write the expanded playlist as filename if configured to do so
                        if (saveAfterExpanding) {
                            // savePlaylist sets its own SAVING and then SAVED or ERROR_SAVING, so
                            // the persisted EXPANDED status is overwritten.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        // Failed to expand the playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // Failed to expand the playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Both identifiers are null because there was no current playlist to name.
                    broadcastError(null, null);
                }


            } else if ((ACTION_PREFIX +"action.SAVE").equals(action)) {

                // savePlaylist sets SAVING again when its arguments are valid; with a null
                // playlist or a missing filename it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            } else if ((ACTION_PREFIX +"action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can reach an operation that
     * is already running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            // Cancel the current operation if requested
            if ((ACTION_PREFIX +"action.CANCEL").equals(action)) {

                // Flag the cancellation so that running operations bail out
                cancelled = true;

                // Cancel loading the playlist
                if (loader != null)
                    loader.state
                            = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                // Stop expanding the playlist if it's a playlist expansion
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy, which cancels the loader and the expander again if
                // they are still pending or running.
                stopSelf();
            }
        }

        // The superclass queues every intent for onHandleIntent, CANCEL included, where CANCEL
        // then does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every status change goes through here, so the field used in broadcasts and the persisted
     * value seen by getStatus stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // ERROR_SAVING below is reached only for a null or empty argument or after the save
        // threw. Success returns early.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the shared loader, so a cancel that arrives during the save targets this
            // save loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps the ERROR_SAVING path below for failures only.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so the status is persisted before any broadcast that follows
     * the setStatus call.
     */
    private void saveStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if(editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    private static final String BROADCAST_PREFIX =
            ACTION_PREFIX +"broadcast.";
    private static final String EXTRA_STATUS = EXTRA_PREFIX +"STATUS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX +"PLAYLIST_ID";

    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Receivers tell failures apart by EXTRA_STATUS, which holds the status most recently set; the
     * filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status that loadPlaylist left, such as STALE or NOT_FOUND, so receivers
        // learn why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The current playlist is replaced only when a load succeeds, just before the
            // broadcast, so receivers that call getCurrentPlaylist see the new one.
            Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.currentPlaylist = playlist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }


    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }


    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The expanded playlist replaces the current one before receivers are told, so a later
        // SAVE or EXPAND works on the expanded version.
        Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.currentPlaylist = playlist;

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1588869582_8a7efcf4b6_PlaylistManager() {
        super(Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.class.getSimpleName());
    }

}
