/*
 * Loads, expands and saves playlists on the IntentService worker thread, which takes LOAD, EXPAND
 * and SAVE intents one at a time in onHandleIntent and reports each outcome as a local broadcast.
 * Every step records a PlaylistStatus both in a field and in private SharedPreferences, so the
 * static helpers can check progress from other components. The loaded or expanded playlist is kept
 * in a static field that AudioService, the broadcasts and receivers share. EXPAND and SAVE act on
 * that field, so a LOAD or setCurrentPlaylist must come first. CANCEL is caught in onStartCommand
 * so it can flag the loader and expander while a queued job is still running.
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

public class Audioplayer_1588868226_e81ae385cb_PlaylistManager extends IntentService {
    /**
     * Obtained in onCreate, so the broadcast helpers must not run before the service is created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread; volatile makes the write visible there without locking.
     */
    private volatile boolean cancelled;
    /**
     * The loader and expander are held in fields rather than locals so that onStartCommand and
     * onDestroy can mark an in-progress load or expansion as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the value setStatus last wrote to preferences; broadcastError and
     * broadcastPlaylistNotLoaded send its name as the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives one service instance and can be read or replaced through
     * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE both act on it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588868226_e81ae385cb_PlaylistManager() {
        super("Audioplayer_1588868226_e81ae385cb_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service with a max-age extra of 0. loadPlaylist checks
     * staleness only for a positive max age, so loads started this way never end as STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1588868226_e81ae385cb_PlaylistManager.class);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * Returns null on cancel, open failure, stale file or exception. Cancel leaves the status as
     * set by the caller, and open failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Stored in the field before open so that a CANCEL arriving on the main thread can flag
        // this loader mid-load.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try {
            // Taken before open, so the age below is measured from when loading began.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (loader.isCancelled()) {
                return null;
            }

            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            long age = now - loader.timestamp;
            // Age = now - timestamp. For example, a file stamped 90000 ms ago with a max age of 60000 is
            // STALE. A timestamp in the future gives a negative age and is also STALE.
            if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            // Status becomes FRESH only after read returns; a FileNotFoundException or IOException
            // from open or read skips it and leaves playlist null.
            playlist = loader.read(this);

            setStatus(PlaylistStatus.FRESH);

            // AudioService is notified here, before onHandleIntent sends the PLAYLIST_LOADED
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the value setStatus persisted, so callers outside the service see the latest step;
     * with no stored key it returns UNKNOWN. valueOf throws IllegalArgumentException for a string
     * that is not a constant name, and setStatus always stores name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String prefsName = "com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager";
        SharedPreferences settings = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Reached from SAVE and after EXPAND. A null playlist, a null or empty filename, or an
     * IOException all end as ERROR_SAVING with an ERROR broadcast; only success sends
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier loader in the field; onDestroy does not cancel it while status
            // is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // fall through to the "not saved" case
            }
        }

        // nothing to save, or saving failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here so the field and the stored preference stay equal;
     * commit writes synchronously, so a reader right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running, while a pending or running load is marked cancelled
        // and an active expansion is stopped before the service goes away.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before any checks so that isLoadingOrExpanding reports true
                // for the whole job.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
                // The 86400000 default applies only when the extra is absent; intents from
                // createLoadIntent always carry 0.
                long maxAgeMillisecs = intent.getLongExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loading because a CANCEL handled on the main thread may have
                // flagged the loader while it ran; this overrides whatever status loadPlaylist
                // set. An expander flagged by an earlier CANCEL also counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // The broadcast carries the status loadPlaylist left, for example NOT_FOUND,
                    // STALE or ERROR_LOADING.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if ("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Resources res = null;
                Playlist original;
                boolean saveAfterExpanding;
                String filename = "";
                String playlistID = "";
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                // EXPAND works on the statically held playlist; with none loaded it fails at once
                // with ERROR_EXPANDING.
                original = currentPlaylist;
                if (original == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistID = original.id;

                // Each of the four ids defaults to 0 when missing; getStringArray throws
                // Resources.NotFoundException for an id that names no resource.
                filesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
                titlesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
                descriptionsResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                trackTypesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
                // A null filename passes this test, so with the flag true saveAfterExpanding is
                // true and savePlaylist then reports ERROR_SAVING. Only an empty filename turns
                // saving off.
                saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra("com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else if (original != null) {
                    res = getResources();
                    if (res != null) {
                        // The expander takes id and title through its constructor and author,
                        // category, description and artwork below, then receives the tracks from
                        // the four resource arrays.
                        expander = new Playlist.PlaylistExpander(original.id,
                                original.title);

                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            expander.author = original.author;
                            expander.category = original.category;
                            expander.description = original.description;
                            expander.artwork = original.artwork;

                            playlist = expander.addTracks(
                                    files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel flagged on the expander is reported here, with the original playlist's
                // id.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);

                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the built playlist, as do the broadcast and so
                    // currentPlaylist.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // Saving runs only after the EXPANDED broadcast, so receivers learn of the
                    // expansion even if the save then fails.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }

                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
            } else if ("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME"));
            } else if ("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is updated before sending so that a receiver calling
            // getCurrentPlaylist sees the new playlist.
            currentPlaylist = playlist;
            intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status just before calling, so the STATUS extra names the reason for the
        // error.
        intent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while an earlier job is still inside onHandleIntent. The intent still goes to
        // super and later reaches onHandleIntent, which does nothing with it.
        if (intent != null && "com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // want this to take effect immediately
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void putStatusPref(String keyName, PlaylistStatus value) {
        // Same preference file name as readStatus; the two must change together.
        SharedPreferences pref = getSharedPreferences("com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString(keyName, value.name());
                prefEditor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return "com.example.amardig.Audioplayer_1588868226_e81ae385cb.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588868226_e81ae385cb_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * These static checks read the persisted status, so they need no running service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }
}
