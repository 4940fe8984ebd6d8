/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and keeps the result in a static current playlist. Each request sets a status that is held in a
 * volatile field and also written to private shared preferences, so other components can read it
 * through getStatus and the is-helpers without binding to the service. Results go out as local
 * broadcasts for loaded, not loaded, expanded, saved or error, and failures carry the status name.
 * A CANCEL intent is caught in onStartCommand on the main thread, which flags the instance and
 * marks the active loader and expander cancelled before the worker checks them. Expand and save
 * act on whatever currentPlaylist holds, so a successful load or a setCurrentPlaylist call must
 * come first.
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

public class Audioplayer_1588861235_55f2921c13_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance; a successful load or expand replaces it, and
     * expand and save read it.
     */
    private static Playlist currentPlaylist;


    public Audioplayer_1588861235_55f2921c13_PlaylistManager() {
        super("Audioplayer_1588861235_55f2921c13_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with max age 0, which takes the maxAgeMillisecs <= 0 branch in
     * loadPlaylist and so accepts a file with any timestamp; the caller still has to pass it to
     * startService.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588861235_55f2921c13_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 means don't expire
        return intent;
    }

    /**
     * Every ACTION_ and BROADCAST_ constant below begins with this prefix.
     */
    public static String getActionPrefix() {
        return "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing resets it, so after a cancel every later LOAD or EXPAND handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the newest loader, whether from a load or a save, so onStartCommand and onDestroy can
     * cancel it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    /**
     * Reads the status last written by saveStatus from the same preferences file and returns
     * UNKNOWN while nothing has been stored; valueOf throws IllegalArgumentException if the stored
     * string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREFKEY_STATUS)) {
                result = PlaylistStatus.valueOf(preferences.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * LOADING and EXPANDING are set at the start of those requests, and any finished, failed or
     * cancelled request overwrites them.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here because an expand carrying EXTRA_SAVE_AFTER_EXPANDING goes straight on
     * to savePlaylist.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Per-instance copy of the status; broadcastError and the not-loaded broadcast read it for
     * EXTRA_STATUS, so change it only through setStatus to keep the preferences copy in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast path dereferences this, and intents only reach onHandleIntent after
        // onCreate has returned.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If we are not saving the playlist, terminate the load if possible. Never stop saves.
        if (status != PlaylistStatus.SAVING) {
            // The pending or running test limits the cancel to a loader that has not finished, so
            // a completed loader keeps its state.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Terminate the expansion if possible
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        // super.onDestroy quits the worker looper, so the cancel flags are set before the worker
        // is told to stop.
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while the worker is still busy with an earlier request instead of waiting behind it.
     * The cancel intent is then still queued by super, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service even when other intents are still
                // queued behind the current one.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOADING is written first so isLoadingOrExpanding reports the load while the file is
            // read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without EXTRA_MAX_AGE_MILLISECS the default applies; createLoadIntent always
                // passes 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // Null and empty names both fail before any loader is created; broadcastError
                // leaves out the filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null /* playlistId unknown */);
                    return;
                }

                // Returns null for a stale, missing, failed or cancelled file, with the status
                // already set to say which.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // expander may be left over from an earlier EXPAND on this instance, so a
                // cancelled expansion also ends this load as cancelled.
                if (cancelled || ((loader != null && loader.isCancelled()))
                        || ((expander != null && expander.isCancelled()))) {
                    // Cancellation wins over any result: a playlist that loadPlaylist already read
                    // and passed to AudioService.onPlaylistLoaded is dropped here, and
                    // currentPlaylist keeps its old value.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null /* playlistId unknown or not set */);
                    return;
                }

                // The status stays FRESH from loadPlaylist, and success is signalled only by this
                // broadcast.
                if (playlist != null) {
                    // Broadcast the loaded playlist
                    if (playlist != null) {
                        Intent successIntent = new Intent();
                        successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast is sent, so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        successIntent.putExtra(EXTRA_FILENAME, filename);
                        successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(successIntent);
                    }
                } else {
                    // Broadcast load failed
                    Intent failedIntent = new Intent();
                    // A null result that was not cancelled ends here rather than in
                    // broadcastError, so receivers listen for a separate action that carries the
                    // filename.
                    failedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                    failedIntent.putExtra(EXTRA_STATUS, status.name());
                    failedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(failedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansions always use the "current playlist".
                // The expanded playlist will replace the current one when it is successfully done expanding.
                Playlist current = currentPlaylist; // snapshot of current one being expanded
                // With no loaded playlist there are no tracks to add to, so the request fails at
                // once with neither filename nor id.
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null); // no filename, playlist id unknown
                    return;
                }
                // Taken from the snapshot for the cancel and error broadcasts at the end of the
                // request.
                String playlistId = current.id;

                // Note: resource ids of 0 are not supported; getStringArray throws for them.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save is scheduled only when the flag is true and filename is not the empty
                // string; a null filename still passes this test and is then rejected by
                // savePlaylist with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false /* default */);

                Playlist expanded = null;
                // Checked before any resource arrays are read, so a cancel that arrived while
                // earlier intents were running skips the work.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current != null) {
                    // The Resources instance should never be null
                    Resources resources = getResources();
                    if (resources != null) {
                        // The new expander is stored in the field before its work starts, so a
                        // CANCEL from the main thread reaches this one rather than an older
                        // expander.
                        expander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (expander != null) {
                            // Array of track files
                            String[] files = resources.getStringArray(filesResId);
                            // Array of track titles
                            String[] titles = resources.getStringArray(titlesResId);
                            // Array of track descriptions
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            // Array of track types
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Together with the id and title passed to the constructor, these
                            // carry the snapshot's details into the built playlist.
                            expander.author = current.author;
                            expander.artwork = current.artwork;
                            expander.description = current.description;
                            expander.category = current.category;
                            // build() gives a separate Playlist, and it replaces currentPlaylist
                            // only on the success path below.
                            expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // The expander's cancel flag is checked even when build returned a playlist, so a
                // cancel during addTracks discards the result.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    // The order is: status EXPANDED, AudioService notified, currentPlaylist
                    // replaced and broadcast, then the optional save, which uses expanded
                    // directly.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);

                    // Broadcast the expanded playlist
                    if (expanded != null) {
                        Intent successIntent = new Intent();
                        successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        successIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                        broadcastManager.sendBroadcast(successIntent);
                    }

                    // savePlaylist moves the status on to SAVING and then to SAVED or
                    // ERROR_SAVING, so EXPANDED is the final status only when no save was asked
                    // for.
                    if (saveAfterExpanding) {
                        // If playlist is flagged for saving, save it right away
                        savePlaylist(expanded, filename);
                    }
                } else {
                    // Reached when build returned null or getResources gave null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the null checks in savePlaylist, so a missing playlist or
                // filename moves the status from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves always use the "current playlist".
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Opens the file, compares its stored timestamp with the time taken before opening, and reads
     * the tracks only when the file is young enough. It returns null in every other case; a loader
     * cancelled during open returns null without any status change, which leaves LOADING for
     * onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        // Published to the field before open so onStartCommand and onDestroy can cancel it
        // mid-read.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so the time spent opening does not count toward the age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with a limit of 86400000 and a timestamp 90000000 ms before now,
                    // age exceeds the limit and the file is STALE. A timestamp in the future gives
                    // a negative age, which is also STALE unless the limit is 0 or less.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE); // expired based on the age check
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Consume the exception and update the status
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any other IOException, including one from read, ends as ERROR_LOADING;
                // FileNotFoundException extends IOException, so its handler has to come first for
                // NOT_FOUND to be reported.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes the given playlist, not necessarily currentPlaylist, through a new loader that wraps
     * it. Success sets SAVED and broadcasts the filename, and failure sets ERROR_SAVING and goes
     * through broadcastError without a playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null /* playlistId unknown */);
            return;
        }

        // Must be set before loader is replaced. onDestroy leaves the handler alone only
        // while status is SAVING.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null /* playlistId unknown */);
        }
    }

    /**
     * Writes the field first and then the preferences, so the worker's own broadcasts and
     * getStatus callers see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFKEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(
                "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the stored status is in
                // place before the following broadcast is sent.
                editor.commit();
            }
        }
    }

    /**
     * A null name or id is left out of the intent, not sent as an extra.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The name comes from the status field, so each caller sets the failure status before
        // calling this.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Sent only after save returned without an exception; it carries the filename but no playlist
     * id.
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent successIntent = new Intent();
        successIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
        successIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(successIntent);
    }

    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24 hours is default max age
    /**
     * Shared by getStatus and saveStatus; both must use the same key.
     */
    private static final String PREFKEY_STATUS = "STATUS";

    /**
     * LOAD, SAVE and CANCEL are private, and only LOAD has a builder here; EXPAND is
     * package-visible, so other classes in the package can build expand intents with the
     * package-visible extra keys.
     */
    private static final String ACTION_LOAD = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.action.CANCEL";

    /**
     * The extra keys use a shorter prefix than the actions and broadcasts, so getActionPrefix does
     * not match them.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILENAME = "com.example.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.example.amardig.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.example.amardig.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.example.amardig.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.example.amardig.PlaylistManager.extra.PLAYLIST_ID";

    static final String BROADCAST_PLAYLIST_LOADED = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR = "com.example.amardig.Audioplayer_1588861235_55f2921c13.PlaylistManager.broadcast.ERROR";
}
