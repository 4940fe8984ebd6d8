/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * records each stage as a PlaylistStatus in private SharedPreferences, and reports each outcome as
 * a local broadcast. A load reads a file into the static currentPlaylist. An expand builds a
 * larger playlist from currentPlaylist plus four string-array resources, replaces it and may save
 * it. A save writes currentPlaylist to a file. Cancel requests are handled in onStartCommand on
 * the main thread, setting flags that the worker checks; other components query progress through
 * the static readStatus helpers.
 */
package com.garrira.hassan.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588860840_ff7ef8f45c_PlaylistManager extends IntentService {

  private static final String PREFS_NAME = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager";
  private static final String STATUS_KEY = "STATUS";

  private static final String ACTION_LOAD = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.action.LOAD";
  static final String ACTION_EXPAND = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.action.CANCEL";

  private static final String BROADCAST_ERROR = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String BROADCAST_PLAYLIST_LOADED = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  static final String EXTRA_FILENAME = "com.example.player.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.player.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.example.player.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.example.player.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_FILES_RES_ID = "com.example.player.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.example.player.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.player.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.player.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.player.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Starts as UNKNOWN in memory only; the stored value is untouched until the first setStatus.
   * broadcastError and the not-loaded broadcast copy its name into EXTRA_STATUS.
   */
  private volatile PlaylistStatus status;
  /**
   * loader, expander and cancelled are volatile because onStartCommand and onDestroy use them on
   * the main thread while onHandleIntent uses them on the worker thread; loader holds whichever
   * loader the latest load or save created.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a cancel request and never cleared in this class, so once set, every later load or
   * expand handled by this instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;




  public Audioplayer_1588860840_ff7ef8f45c_PlaylistManager() {
    // The name is given to the IntentService worker thread.
    super(Audioplayer_1588860840_ff7ef8f45c_PlaylistManager.class.getSimpleName());
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * The same prefix begins every ACTION_ and BROADCAST_ constant here; the EXTRA_ keys use a
   * different prefix.
   */
  public static String getActionPrefix() { return "com.example.player.Audioplayer_1588860840_ff7ef8f45c.PlaylistManager."; }

  private void broadcastError(String filename, String playlistID) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Listeners learn which stage failed from the current status, so every caller runs setStatus
    // first; filename and playlist ID are added only when non-null.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
    if (playlistID != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistID); }

    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastSaved(String filename) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Builds a load request with stale checking turned off; a load intent without
   * EXTRA_MAX_AGE_MILLISECS instead gets the one-day default in onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588860840_ff7ef8f45c_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // 0 == no stale checking
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
  }

  /**
   * Returns the playlist only when the header reads cleanly and the file is fresh enough.
   * Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with status
   * unchanged if the loader reports cancel without throwing.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;

    // Stored in the field before opening, so a cancel arriving on the main thread can mark this
    // loader.
    loader = new Playlist.PlaylistLoader();
    if (loader == null)
      return playlist;

    try {
      // now is taken before open, so the age counts from when this load started, not from after
      // the file was opened.
      final long now = System.currentTimeMillis();
      loader.open(this, filename);
      if (!loader.isCancelled() && !loader.hasFailed()) {
        // With maxAgeMillis 86400000 and a timestamp 3600000 ms before now, age is 3600000 and the
        // playlist is read. A timestamp later than now gives a negative age, which counts as stale
        // unless maxAgeMillis is 0 or less.
        long age = now - loader.timestamp;
        if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
          playlist = loader.read(this);
          setStatus(PlaylistStatus.FRESH);

          // AudioService hears of the playlist here, before onHandleIntent sets currentPlaylist
          // and broadcasts.
          AudioService.onPlaylistLoaded(playlist);
        }
        else {
          setStatus(PlaylistStatus.STALE);
        }
      }
      else if (loader.hasFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }

    return playlist;
  }

  /**
   * currentPlaylist is static, shared by every instance and by callers that never start the
   * service; both load and expand overwrite it.
   */
  static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /**
   * commit writes synchronously, so a readStatus call made after this returns sees the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(STATUS_KEY, status);
  }

  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(STATUS_KEY)) {
        // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
        // name; an absent key leaves UNKNOWN.
        final String statusVal = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
        status = PlaylistStatus.valueOf(statusVal);
      }
    }

    return status;
  }

  static boolean isExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  static boolean isBusyLoading(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * EXPANDING counts as busy saving because an expand request can save its result before it
   * finishes.
   */
  static boolean isBusySaving(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  //----------------------------------------------
  // Methods
  //----------------------------------------------

  @Override public void onCreate() {
    super.onCreate();

    // Needed before any intent is handled, since every broadcast goes through it.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override public void onDestroy() {
    // While a save runs, the loader wraps the playlist being written, so it is left alone; a
    // pending or running expander is cancelled in every case.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null) {
        if (loader.isPending() || loader.isRunning()) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      }
    }
    if (expander != null) {
      if (expander.isPending() || expander.isRunning()) {
        expander.cancel();
      }
    }

    super.onDestroy();
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist, a null or empty filename, or an IOException from save all fall through to
    // ERROR_SAVING and an error broadcast carrying the filename.
    if ((playlist != null) && (filename != null) && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // The saving loader replaces the field that onDestroy and cancel requests inspect.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
        return;

      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);

        broadcastSaved(filename);

        // Returning here keeps the error path below for failures only.
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }




  /**
   * Each intent runs to completion before the next one starts. LOAD, EXPAND and SAVE each end with
   * one broadcast, except an expand that saves, which sends PLAYLIST_EXPANDED followed by a saved
   * or error broadcast.
   */
  @Override protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A missing or empty filename skips loading and reports ERROR_LOADING.
        if ((filename != null) && !"".equals(filename)) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // A cancel flag, a cancelled loader or a cancelled expander overrides whatever
          // loadPlaylist returned, so a playlist read just before a cancel is dropped and
          // currentPlaylist keeps its old value.
          if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
            if (playlist != null) {  // read success and playlist is fresh
              // The intent carries only the filename and playlist ID, so receivers that need the
              // tracks must call getCurrentPlaylist, which is why it is set before sending.
              final Intent successIntent = new Intent();
              successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              successIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // set this before broadcasting!
              Audioplayer_1588860840_ff7ef8f45c_PlaylistManager.currentPlaylist = playlist;

              successIntent.putExtra(EXTRA_FILENAME, filename);
              successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

              broadcastManager.sendBroadcast(successIntent);
            }
            else {
              // notify client of result
              final Intent unsuccessfulIntent = new Intent();
              unsuccessfulIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              unsuccessfulIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Tells listeners why the load failed: STALE, NOT_FOUND or ERROR_LOADING.
              unsuccessfulIntent.putExtra(EXTRA_STATUS, status.name());
              unsuccessfulIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(unsuccessfulIntent);
            }
          }
          else {
            // Overrides the status loadPlaylist set, so the error broadcast reports
            // CANCELLED_LOADING.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expands whatever the last load or expand left in currentPlaylist; with none, the request
        // ends as ERROR_EXPANDING with no filename or ID.
        final Playlist unexpandedPlaylist = currentPlaylist;
        Playlist expandedPlaylist = null;
        if (unexpandedPlaylist != null) {
          final String playlistID = unexpandedPlaylist.id;
          // get the reference arrays

          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs both the flag and a filename that is not empty; a null filename still
          // passes this test and then ends as ERROR_SAVING inside savePlaylist.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // A cancel that arrived before this request ran stops it before any resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, unexpandedPlaylist.id);
            expandedPlaylist = null;
            return;
          }
          else if (unexpandedPlaylist != null) {
            final Resources res = getResources();
            if (res != null) {
              // Assigned to the field before tracks are added, so a cancel during addTracks or
              // build can reach it.
              expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                                                unexpandedPlaylist.title);
              if (expander != null) {
                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descriptionsResId);
                final String[] trackTypes = res.getStringArray(trackTypesResId);
                // Author, artwork, description and category come from the unexpanded playlist; the
                // tracks come from the resource arrays.
                expander.author = unexpandedPlaylist.author;
                expander.artwork = unexpandedPlaylist.artwork;
                expander.description = unexpandedPlaylist.description;
                expander.category = unexpandedPlaylist.category;
                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          if ((expander != null) && expander.isCancelled()) {   // was cancelled after expansion complete
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, unexpandedPlaylist.id);
            return;
          }

          if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService sees the expanded playlist before currentPlaylist changes and before
            // the broadcast.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            // notify client of result
            if (expandedPlaylist != null) {
              final Intent successIntent = new Intent();
              successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              successIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // set this before broadcasting!
              Audioplayer_1588860840_ff7ef8f45c_PlaylistManager.currentPlaylist = expandedPlaylist;

              successIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(successIntent);
            }

            // The save runs after the expanded broadcast, so listeners get PLAYLIST_EXPANDED
            // first, and status moves from EXPANDED to SAVING.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          }
          else {
            // Reached when getResources returned null or build produced no playlist.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistID);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again and then SAVED or ERROR_SAVING; a null currentPlaylist
        // ends as ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // see onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes effect
   * while an earlier request is still on the worker thread.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
          expander.cancel();

        // onDestroy then repeats the cancellation for any pending or running loader and expander.
        stopSelf();
      }
    }

    // The cancel intent is still queued, and onHandleIntent does nothing for it.
    return super.onStartCommand(intent, flags, startId);
  }



  //----------------------------------------------
  // Members
  //----------------------------------------------

  private static Playlist currentPlaylist;
}
