/*
 * Runs playlist load, expand and save requests one at a time on a worker thread and reports each
 * outcome to the app through local broadcasts. Every step records a status in memory and in a
 * private SharedPreferences file, so other components can poll it with readStatus, isLoading,
 * isSaving and isExpanding. Loading and expanding both set the static current playlist, and
 * expanding and saving both read it, so a load is expected before either. A cancel request is seen
 * on the main thread in onStartCommand, where it sets flags and cancels the loader and expander
 * that the worker thread checks after each step.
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

public class AudioplayerPlaylistManager extends IntentService {
  static final String ACTION_PREFIX = "com.example.amardig.Audioplayer_1588862261_c2af2338a7.PlaylistManager.";
  static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  static final String EXTRA_PREFIX = "com.example.amardig.PlaylistManager.";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  static final String PREF_FILENAME = "com.example.amardig.Audioplayer_1588862261_c2af2338a7.PlaylistManager";
  static final String PREF_STATUS_KEY = "STATUS";
  /**
   * Created in onCreate, so every broadcast goes only to receivers in this app's process.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so the playlist outlives this service instance and stays visible to other components
   * between requests; only load and expand replace it.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy read or change shared state on the main thread
   * while onHandleIntent runs on the worker thread; broadcastError sends this value as
   * EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a cancel request and never cleared, so once set, every later load or expand
   * handled by this instance reports as cancelled.
   */
  private volatile boolean cancelled;
  public AudioplayerPlaylistManager() {
    super("Audioplayer_1588862261_c2af2338a7_PlaylistManager");
  }
  /**
   * A max age of 0 turns off the age check in loadPlaylist, so the file is read whatever its
   * timestamp; an intent without this extra gets the one-day default instead.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  static Playlist getCurrentPlaylist() {
    return (currentPlaylist);
  }
  /**
   * commit writes synchronously, so a readStatus call made after this returns already sees the new
   * value.
   */
  private void setStatus(final PlaylistStatus newStatus) {
    status = newStatus;
    storeStatus(PREF_STATUS_KEY, newStatus);
  }
  /**
   * Returns UNKNOWN when the key has never been stored; a stored string that is not an enum
   * constant name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
    if (null != prefs) {
      if (prefs.contains(PREF_STATUS_KEY)) {
        String statusString = prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
        playlistStatus = PlaylistStatus.valueOf(statusString);
      }
    }
    return (playlistStatus);
  }
  private void storeStatus(final String key, final PlaylistStatus playlistStatus) {
    SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
    if (null != prefs) {
      SharedPreferences.Editor editor = prefs.edit();
      if (null != editor) {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }
  /**
   * EXPANDING counts as loading here and as saving in isSaving, so during an expand both checks
   * return true.
   */
  static boolean isLoading(final ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
  }
  static boolean isSaving(final ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
  }
  static boolean isExpanding(final ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return (playlistStatus == PlaylistStatus.EXPANDING);
  }
  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  /**
   * While the status is SAVING the loader holds the playlist being written and is left running;
   * the expander is cancelled in every status.
   */
  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING) {
      if ((null != loader) && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((null != expander) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }
  public static String getActionPrefix() {
    return (ACTION_PREFIX);
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if ((null != intent)) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (null != loader) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != expander) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return (super.onStartCommand(intent, flags, startId));
  }
  private void broadcastSaved(final String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }
  /**
   * Returns null when the file is stale, missing, failed, unreadable or cancelled; the status set
   * here tells these apart, except for cancellation, which leaves LOADING for the caller to
   * replace.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    Playlist playlist = null;
    // Replaces the reference that onStartCommand and onDestroy cancel, so a cancel always reaches
    // the newest loader.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before open, so time spent opening does not count toward the file's age.
        long currentTime = System.currentTimeMillis();
        loader.open(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long fileAge = currentTime - loader.timestamp;
          // Example with maxAgeMillis 86400000: a timestamp 90000000 ms old gives fileAge
          // 90000000, which is greater, so the status is STALE and nothing is read. A timestamp in
          // the future gives a negative age and is stale too; with maxAgeMillis 0 the file is
          // always read.
          if ((maxAgeMillis > 0) && ((fileAge < 0) || (fileAge > maxAgeMillis))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService hears of the new playlist before onHandleIntent broadcasts it.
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
    return (playlist);
  }
  /**
   * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
   * broadcast. A successful save returns early, so the code after the if block runs only on a
   * rejected input, a null loader or an IOException.
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    if ((null != playlist) && (null != filename) && (!"".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      // Reuses the loader field, which onDestroy leaves alone while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (null == loader) {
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
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  /**
   * EXTRA_STATUS is taken from the current status, so callers must set the failure status before
   * calling this.
   */
  private void broadcastError(final String filename, final String playlistId) {
    Intent error = new Intent();
    error.setAction(BROADCAST_ERROR);
    error.addCategory(Intent.CATEGORY_DEFAULT);
    error.putExtra(EXTRA_STATUS, status.name());
    if (null != filename) {
      error.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
      error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(error);
  }
  @Override
  protected void onHandleIntent(final Intent intent) {
    if ((null != intent)) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((null != filename && !"".equals(filename))) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation is checked before the result, so a cancelled load reports
          // CANCELLED_LOADING even when a playlist was read. An expander cancelled earlier in this
          // instance also counts here.
          if (cancelled || ((null != loader) && loader.isCancelled()) || ((null != expander) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (null != playlist) {
            if (null != playlist) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Set before the broadcast, so receivers that call getCurrentPlaylist get the new
              // playlist.
              setCurrentPlaylist(playlist);
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
          } else {
            // The status sent with this broadcast says why nothing was loaded, for example STALE,
            // NOT_FOUND or ERROR_LOADING.
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcast);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Expansion works on the current playlist; if there is none, it ends below with
        // ERROR_EXPANDING and an error broadcast without a playlist id.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = getCurrentPlaylist();
        if (null != playlist) {
          String playlistId = playlist.id;
          // The four resource ids default to 0, which names no resource, so getStringArray would
          // throw Resources.NotFoundException; callers must supply all four extras.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this check, because only the empty string is excluded, but
          // savePlaylist then rejects it and reports ERROR_SAVING.
          final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist;
          // A cancel that arrived before expansion began ends the request here, before any
          // resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expandedPlaylist = null;
            return;
          } else if (null != playlist) {
            Resources resources = getResources();
            if (null != resources) {
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (null != expander) {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The playlist's metadata is copied onto the expander so the built playlist keeps
                // it alongside the added tracks.
                expander.category = playlist.category;
                expander.author = playlist.author;
                expander.description = playlist.description;
                expander.artwork = playlist.artwork;
                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              } else {
                expandedPlaylist = null;
              }
            } else {
              expandedPlaylist = null;
            }
          } else {
            expandedPlaylist = null;
          }
          // A cancel during expansion overrides a built playlist, so a cancelled result is never
          // set as current or saved.
          if ((null != expander) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (null != expandedPlaylist) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (null != expandedPlaylist) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The current playlist is replaced before the broadcast, as on load, so the save
              // below and any receivers see the expanded version.
              setCurrentPlaylist(expandedPlaylist);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            if (savePlaylist) {
              // Saving comes after the expanded broadcast, so the status moves from EXPANDED to
              // SAVING and then to SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again itself; with no current playlist it ends in ERROR_SAVING
        // and an error broadcast.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand()
      }
    }
  }
}
