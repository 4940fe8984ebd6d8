/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-app receivers through LocalBroadcastManager. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can check progress through the static readStatus helpers without a service instance. A loaded or
 * expanded playlist is kept in a static field that expand builds on and save writes out, so a load
 * or setCurrentPlaylist must come first. Cancel intents act in onStartCommand on the main thread,
 * where they flag the running loader or expander.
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

public class Audioplayer_1588869309_bd8281d2b8_PlaylistManager extends IntentService {

  private static final String ACTION_PREFIX =
      "com.example.amardig.Audioplayer_1588869309_bd8281d2b8.PlaylistManager.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String PREFERENCES_NAME =
      "com.example.amardig.Audioplayer_1588869309_bd8281d2b8.PlaylistManager";
  private static final String STATUS_KEY = "STATUS";

  private static final String EXTRA_PREFIX =
      "com.example.amardig.PlaylistManager.";
  static final String EXTRA_FILENAME =
      EXTRA_PREFIX + "extra.FILENAME";
  static final String EXTRA_FILES_RES_ID =
      EXTRA_PREFIX + "extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID =
      EXTRA_PREFIX + "extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID =
      EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID =
      EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_PLAYLIST_ID =
      EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  static final String EXTRA_SAVE_AFTER_EXPANDING =
      EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS =
      EXTRA_PREFIX + "extra.STATUS";

  private static final String BROADCAST_PREFIX =
      "com.example.amardig.Audioplayer_1588869309_bd8281d2b8.PlaylistManager.broadcast.";
  static final String BROADCAST_PLAYLIST_LOADED =
      BROADCAST_PREFIX + "PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED =
      BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED =
      BROADCAST_PREFIX + "PLAYLIST_SAVED";
  static final String BROADCAST_PLAYLIST_EXPANDED =
      BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR =
      BROADCAST_PREFIX + "ERROR";

  /**
   * Static, so the playlist outlives one service instance; an IntentService stops once its queue
   * is empty, and intents handled by a later instance still see this playlist.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Written on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
   * hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * Shared by load and save, which is why onDestroy looks at status to tell whether it is writing.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * broadcastError and the not-loaded broadcast send the name of this value, so it must be set
   * before they run.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1588869309_bd8281d2b8_PlaylistManager() {
    super("Audioplayer_1588869309_bd8281d2b8_PlaylistManager");
  }

  /**
   * A max age of 0 makes loadPlaylist accept a file of any age; the one-day default in
   * onHandleIntent applies only to intents without this extra.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent loadIntent = new Intent(ACTION_LOAD, null, context,
        Audioplayer_1588869309_bd8281d2b8_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return loadIntent;
  }

  /**
   * Returns null when the file is missing, reading fails, the loader is cancelled or has an error,
   * or the file is too old. Status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING. On cancel
   * it stays at the caller's LOADING. Example: maxAge 86400000 with a timestamp
   * 90000000 ms old gives STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    // Held in the field rather than a local so onStartCommand and onDestroy can cancel it while
    // open or read is running.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {

        // Taken before open, so the time spent opening the file is not counted in the age.
        long now = System.currentTimeMillis();

      try {

        loader.open(this, filename);

        if (!loader.isCancelled() &&
            !loader.hasFailed()) {

          // A timestamp in the future gives a negative age, which fails the range test unless
          // maxAge is non-positive; maxAge 86400000 with a timestamp 5000 ms ahead gives age -5000
          // and STALE.
          long ageMillisecs = now - loader.timestamp;

          // A non-positive maximum age accepts a playlist of any age
          if (maxAgeMillisecs <= 0L || (
              ageMillisecs >= 0L && ageMillisecs <= maxAgeMillisecs)) {

            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService hears of the playlist before onHandleIntent stores it in
            // currentPlaylist and broadcasts.
            AudioService.onPlaylistLoaded(playlist);

          } else {

            setStatus(PlaylistStatus.STALE);
          }
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }

      } catch (FileNotFoundException ex) {

        setStatus(PlaylistStatus.NOT_FOUND);

      } catch (IOException ex) {

        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {

    // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
    // broadcast.
    if (playlist != null &&
        filename != null && !"".equals(filename)) {
      // Set here as well because the expand path arrives with status EXPANDED; SAVING keeps
      // onDestroy from cancelling the loader mid-write.
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {

        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        // Returning skips the error lines below; an IOException falls through to them.
        return;

      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastPlaylistSaved(String filename) {

    Intent saveResult = new Intent();
    saveResult.setAction(BROADCAST_PLAYLIST_SAVED);
    saveResult.addCategory(Intent.CATEGORY_DEFAULT);
    saveResult.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(saveResult);
  }

  private void broadcastError(String filename, String playlistId) {

    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Reads the current status field, so every caller shown here sets the failure status before
    // calling.
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(errorIntent);
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // commit writes synchronously, so once setStatus returns, readStatus from another component
    // sees the new value.
    persistStatus(STATUS_KEY, status);
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * Works from any context without a running service; gives UNKNOWN when the key was never
   * written.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
        MODE_PRIVATE);
    if (preferences != null && preferences.contains(STATUS_KEY)) {
      status = PlaylistStatus.valueOf(
          preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  private void persistStatus(String key, PlaylistStatus status) {

    SharedPreferences persistentPreferences =
        getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (persistentPreferences != null) {
      SharedPreferences.Editor editor = persistentPreferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper depends on this; onHandleIntent runs only after onCreate.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {

      final String action = intent.getAction();
      // onHandleIntent may be busy with an earlier intent, so cancel has to act here to reach work
      // in progress; the intent is still queued by super and later reaches the empty branch in
      // onHandleIntent.
      if (ACTION_CANCEL.equals(action)) {

        cancelled = true;

        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }

        // Stopping an IntentService quits its worker looper, so intents still queued behind the
        // current one are dropped.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {

    // A save is left to finish; only a pending or running load is marked cancelled.
    if (status != PlaylistStatus.SAVING &&
        loader != null &&
        (loader.isPending() ||
            loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if (expander != null &&
        (expander.isPending() ||
            expander.isRunning())) {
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
        // Defaults to one day
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            86400000L);

        if (filename != null && !"".equals(filename)) {

          final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

          // Checked after loadPlaylist returns, so a cancel that lands after a successful read
          // still discards the playlist and reports CANCELLED_LOADING.
          if (cancelled ||
              ((loader != null && loader.isCancelled()) ||
                  (expander != null && expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent loadResult = new Intent();
              loadResult.setAction(BROADCAST_PLAYLIST_LOADED);
              loadResult.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaced only on success, so a failed load leaves the previous playlist for expand
              // and save.
              currentPlaylist = playlist;
              loadResult.putExtra(EXTRA_FILENAME, filename);
              loadResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(loadResult);
            }

          } else {

            Intent failedLoadResult = new Intent();
            failedLoadResult.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            failedLoadResult.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell these apart.
            failedLoadResult.putExtra(EXTRA_STATUS, status.name());
            failedLoadResult.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(failedLoadResult);
          }

        } else {
          // Reached for a null or empty filename.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }

      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        // A local copy keeps this branch on one playlist even if setCurrentPlaylist runs
        // meanwhile.
        Playlist basePlaylist = currentPlaylist;
        if (basePlaylist != null) {
          String basePlaylistId = basePlaylist.id;

          // Each extra must carry a string-array resource id; a missing extra gives 0, which
          // getStringArray rejects with Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes the empty-string test, so saving then depends only on the flag,
          // and savePlaylist rejects the null name with ERROR_SAVING.
          boolean saveAfterExpanding =
              !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, basePlaylist.id);
            return;
          } else if (basePlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // Built with the base id and title, and given the base metadata below, so the
              // expanded playlist keeps the base playlist's identity.
              expander =
                  new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
              if (expander != null) {

                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.author = basePlaylist.author;
                expander.artwork = basePlaylist.artwork;
                expander.description = basePlaylist.description;
                expander.category = basePlaylist.category;

                playlist = expander.addTracks(
                    files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // Checked after build, so a cancel during expansion drops the result even when a
          // playlist was built.
          if (expander != null && expander.isCancelled()) {

            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, basePlaylistId);

          } else if (playlist != null) {

            setStatus(PlaylistStatus.EXPANDED);
            // Receives the expanded playlist, before currentPlaylist is replaced by it.
            AudioService.onPlaylistExpanded(playlist);

            if (playlist != null) {
              Intent expandResult = new Intent();
              expandResult.setAction(BROADCAST_PLAYLIST_EXPANDED);
              expandResult.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              expandResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(expandResult);
            }

            // Status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING; receivers get
            // the expanded broadcast before any save result.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }

          } else {

            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, basePlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }


      } else if (ACTION_SAVE.equals(action)) {

        // Set before savePlaylist checks its input, so a null currentPlaylist still passes through
        // SAVING before ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
}
