/*
 * Runs as an IntentService that loads, expands and saves one playlist on its worker thread, one
 * queued intent at a time, and reports each outcome as a local broadcast. LOAD reads a file
 * through a PlaylistLoader, rejects it if it is too old, and stores the result in the static
 * currentPlaylist. EXPAND builds a new playlist from currentPlaylist plus tracks from four
 * string-array resources, and can then save it. SAVE writes currentPlaylist to a file. Every
 * status change goes to the volatile status field and to private shared preferences, so the static
 * helpers can report progress without a service instance. CANCEL is handled in onStartCommand on
 * the calling thread, and onHandleIntent checks the cancel markers after the work returns.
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

public class Audioplayer_1588860956_e69f7aafab_PlaylistManager extends IntentService {
    /**
     * Replaced on every load or save. onDestroy and CANCEL mark it cancelled from another thread,
     * so it is volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Last value passed to setStatus. broadcastError and the NOT_LOADED broadcast report it, so it
     * must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set by CANCEL and never cleared here. Every later LOAD or EXPAND handled by this instance
     * therefore ends in a cancelled status.
     */
    private volatile boolean cancelled;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it is shared across service instances and callers. Successful LOAD and EXPAND set
     * it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The action strings below are this prefix followed by "action.…" or "broadcast.…".
     */
    public static String getActionPrefix()
    {
        return "com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    /**
     * Reads the persisted status, so the answer reflects the last status written even after the
     * service has stopped. For example, a stored SAVING gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        if ((playlistStatus != PlaylistStatus.LOADING) &&
                (playlistStatus != PlaylistStatus.EXPANDING))
        {
            return false;
        }
        return true;
    }

    /**
     * Same as isLoadingOrExpanding, but tests for SAVING instead of LOADING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        if ((playlistStatus != PlaylistStatus.SAVING) &&
                (playlistStatus != PlaylistStatus.EXPANDING))
        {
            return false;
        }
        return true;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preferences are null or have no STATUS key. valueOf throws
     * IllegalArgumentException for a stored string that is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager", MODE_PRIVATE);
        if ((preferences != null) &&
                (preferences.contains("STATUS"))) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public Audioplayer_1588860956_e69f7aafab_PlaylistManager() {
        super("Audioplayer_1588860956_e69f7aafab_PlaylistManager");
    }


    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when maxAge
     * > 0. A LOAD intent without this extra gets the one-day default instead.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.action.LOAD", null, context, Audioplayer_1588860956_e69f7aafab_PlaylistManager.class);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running save is left alone so the file write can finish. Only a loader that is running or
     * pending is marked cancelled.
     */
    @Override
    public void onDestroy() {
        if ((this.status != PlaylistStatus.SAVING) &&
                (this.loader != null) &&
                ((this.loader.isRunning()) || (this.loader.isPending()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.expander != null) &&
                ((this.expander.isRunning()) || (this.expander.isPending()))) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This runs before the intent is queued, so CANCEL takes effect while onHandleIntent is still
     * busy. The CANCEL intent is still passed to super, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) &&
                ("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) return;
        String action = intent.getAction();
        if ("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
            // 86400000 ms is one day, used only when the intent carries no max-age extra.
            long maxAge = intent.getLongExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if ((filename != null) &&
                    (!"".equals(filename))) {
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Cancellation is checked before the result. A playlist that was read just before
                // the cancel is discarded, and currentPlaylist keeps its old value.
                if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast is sent. The status stays FRESH, as
                        // loadPlaylist left it.
                        setCurrentPlaylist(loadedPlaylist);
                        loadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // STATUS is NOT_FOUND, STALE or ERROR_LOADING. It stays LOADING when the
                    // loader was cancelled, because loadPlaylist leaves status unchanged then.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else {
                // A null or empty filename fails here without creating a loader.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if ("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Local copy, so a concurrent setCurrentPlaylist cannot change which playlist is
            // expanded partway through.
            Playlist original = currentPlaylist;
            if (original != null) {
                String playlistId = original.id;
                // A missing extra gives 0, and getStringArray(0) throws
                // Resources.NotFoundException, which nothing here catches.
                int filesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
                // A null filename still passes the empty-string test. For example, filename null
                // with the flag true gives true, and savePlaylist then sets ERROR_SAVING over
                // EXPANDED.
                boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                Playlist expanded = null;
                // A cancel that arrived before expansion returns early, so no expander is created.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else if (original != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The constructor takes the id and title. The other metadata is copied
                        // field by field before the tracks are added.
                        this.expander = new Playlist.PlaylistExpander(original.id, original.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.expander.description = original.description;
                            this.expander.artwork = original.artwork;
                            this.expander.author = original.author;
                            this.expander.category = original.category;
                            expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation wins even when build returned a playlist.
                if ((this.expander != null) && (this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                } else if (expanded != null) {
                    // EXPANDED is set before AudioService is notified. If a save follows, the
                    // status then moves on to SAVING, and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expanded);
                        expandedIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    // Reached when getResources returned null, so nothing was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
            // savePlaylist.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME"));
        } else if ("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.action.CANCEL".equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Replaces loader with one that wraps the playlist. Because the status is SAVING, onDestroy
     * will not cancel it. On success it broadcasts SAVED with the filename. On IOException it
     * broadcasts ERROR with ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) return;
        try {
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null on cancel, empty file, stale file, missing file or IO error. Only the last
     * four change status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) return null;
        PlaylistStatus failureStatus;
        try {
            // Taken before open, so the time spent opening does not count toward the file's age.
            long now = System.currentTimeMillis();
            this.loader.open(this, filename);
            if (this.loader.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            // A cancelled loader returns null here with the status unchanged, still LOADING.
            if ((this.loader.isCancelled()) || (this.loader.hasFailed()))
                return null;
            long age = now - this.loader.timestamp;
            // Example: maxAge 86400000 and a timestamp two days old give age 172800000, which is
            // stale. A timestamp in the future gives a negative age and is stale too. A maxAge of
            // 0 or less skips the check.
            if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist playlist = this.loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            failureStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            failureStatus = PlaylistStatus.ERROR_LOADING;
        }
        setStatus(failureStatus);
        return null;
    }

    /**
     * The field is updated first, then the preferences. commit writes synchronously on the worker
     * thread, so readStatus sees the value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        writeStatus("STATUS", newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra comes from the current status field, so callers set the status first. A
     * null filename or playlistId leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus value) {
        // Must use the same preferences name as readStatus, or the static helpers will only ever
        // see UNKNOWN.
        SharedPreferences preferences = getSharedPreferences("com.example.amardig.Audioplayer_1588860956_e69f7aafab.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
}
