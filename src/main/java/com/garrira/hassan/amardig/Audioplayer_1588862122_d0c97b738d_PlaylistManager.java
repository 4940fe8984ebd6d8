/*
 * Runs playlist work on an IntentService worker thread, driven by LOAD, EXPAND, SAVE and CANCEL
 * action intents. Each step records a PlaylistStatus both in a volatile field and in a private
 * preferences file, so the static query methods can report progress from any context. Results go
 * out as local broadcasts: loaded, expanded, saved, not loaded, or error carrying the status name.
 * A loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND reads as its
 * source and SAVE writes out, so those two need an earlier LOAD or setCurrentPlaylist. CANCEL acts
 * in onStartCommand on the main thread, flagging the loader and expander that the worker checks.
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

public class Audioplayer_1588862122_d0c97b738d_PlaylistManager extends IntentService
{
  /**
   * Assigned in onCreate, and used by every broadcast sender, so broadcasts only work after
   * onCreate has run.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so the playlist outlives a single service instance and is shared with callers through
   * getCurrentPlaylist and setCurrentPlaylist; it is replaced only after a successful load or
   * expand.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
   * onHandleIntent is using them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Mirrors the last value passed to setStatus; sendErrorBroadcast and the not-loaded broadcast
   * report this field's name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL intent, and nothing in this class clears it, so later LOAD and EXPAND
   * work in the same instance also reports cancellation.
   */
  private volatile boolean cancelled;

  public Audioplayer_1588862122_d0c97b738d_PlaylistManager()
  {
    super("Audioplayer_1588862122_d0c97b738d_PlaylistManager");
  }

  /**
   * The max age of 0 disables the freshness check in loadPlaylist, unlike the one-day default
   * onHandleIntent uses when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.LOAD", null, context, Audioplayer_1588862122_d0c97b738d_PlaylistManager.class);
    intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns the playlist only when it was read as FRESH; otherwise it returns null and leaves the
   * reason in the status. The loader is stored in the field first so a CANCEL can reach it while
   * open runs.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;

    loader = new Playlist.PlaylistLoader();

    if (loader != null)
    {
      try
      {
        // Captured before open, so the age is measured from when loading began.
        long now = System.currentTimeMillis();

        this.loader.open(this, filename);

        long age;

        // If open was cancelled, no status is set here and LOADING remains; a failed open stores
        // ERROR_LOADING. onHandleIntent then decides from the cancel flags or the null result.
        if (!this.loader.isCancelled())
        {
          if (!this.loader.hasFailed())
          {
            // Example with maxAge 86400000: a playlist stamped 2 hours ago gives age 7200000,
            // within range, so it is read; one stamped 25 hours ago gives 90000000, so STALE.
            age = now - this.loader.timestamp;

            // A positive maxAge rejects playlists that are too old or dated in the future
            if ((maxAge <= 0L) || ((age >= 0L) && (age <= maxAge)))
            {
              // AudioService is notified here, before onHandleIntent stores the playlist and sends
              // PLAYLIST_LOADED.
              playlist = this.loader.read(this);
              setStatus(PlaylistStatus.FRESH);

              AudioService.onPlaylistLoaded(playlist);
            }
            else
            {
              setStatus(PlaylistStatus.STALE);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is a subclass of IOException, so this catch must come first to
        // report NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();

        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * A missing key yields UNKNOWN; a stored string that matches no PlaylistStatus constant makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // putStatus writes to this same preferences file.
    SharedPreferences preferences = context.getSharedPreferences("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager", MODE_PRIVATE);

    if ((preferences != null) && (preferences.contains("STATUS")))
    {
      String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());

      status = PlaylistStatus.valueOf(name);
    }

    return status;
  }

  /**
   * The returned prefix is the common start of this service's action and broadcast strings.
   */
  public static String getActionPrefix() {
    return "com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.";
  }

  /**
   * Lets other code install the playlist that a later EXPAND or SAVE will use.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
   * broadcast; success returns early so that error path is only reached on bad input or an
   * IOException.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);

      // Replaces the loader field; because onDestroy skips cancelling the loader while status is
      // SAVING, a save in progress is not marked cancelled.
      this.loader = new Playlist.PlaylistLoader(playlist);

      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);

        setStatus(PlaylistStatus.SAVED);

        sendPlaylistSavedBroadcast(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);

    sendErrorBroadcast(filename, null);
  }

  /**
   * Writes the field and the preferences together so the instance and the static readers agree.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;

    putStatus("STATUS", status);
  }

  private void sendPlaylistSavedBroadcast(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);

    this.broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager", MODE_PRIVATE);

    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so getStatus sees the new value as soon as setStatus
        // returns, at the cost of blocking the calling thread.
        editor.commit();
      }
    }
  }

  /**
   * The status name tells receivers why the work failed; filename and playlist id are added only
   * when non-null.
   */
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null)
      intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * All three checks read only the persisted status, so they answer without a running service
   * instance.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);

    // EXPANDING counts as loading here and as saving in isSaving.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);

    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // The loader is left alone while SAVING so a save is not flagged as cancelled; pending or
    // running expanders are always cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
    {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // The IntentService passes intents here one at a time on its worker thread, so LOAD, EXPAND
    // and SAVE run in the order they were started.
    if (intent != null)
    {
      Intent expandedIntent = null;
      String action = intent.getAction();

      if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the filename check so pollers see the request at once.
        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
        // The one-day default applies only when the extra is absent.
        long maxAgeMillisecs = intent.getLongExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);

          sendErrorBroadcast(filename, null);
        }
        else
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

          // Cancellation is checked after loading and wins even if a playlist was read,
          // overwriting FRESH with CANCELLED_LOADING.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(filename, null);
          }
          else if (playlist != null)
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast so receivers calling getCurrentPlaylist get the new
              // playlist.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
              loadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcastManager.sendBroadcast(loadedIntent);
            }

          }
          else
          {
            // No playlist and no cancellation: the status sent is whatever loadPlaylist left,
            // which is STALE, NOT_FOUND or ERROR_LOADING.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
          }
        }
      }
      else
      {
        Resources resources;
        if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.EXPAND".equals(action))
        {
          setStatus(PlaylistStatus.EXPANDING);

          // Local copy so a setCurrentPlaylist from another thread cannot change the source
          // partway through.
          Playlist original = currentPlaylist;

          if (original != null)
          {
            String playlistId = original.id;

            // Missing ids default to 0, so callers must supply all four array resource ids.
            int filesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
            // A null filename passes this test, and savePlaylist then rejects it with
            // ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist expanded = null;

            // A CANCEL that arrived before this point ends the request without building anything.
            if (this.cancelled)
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendErrorBroadcast(null, original.id);
              return;
            }
            else if (original != null)
            {
              resources = getResources();

              if (resources != null)
              {
                // Stored in the field before building so a CANCEL can reach it during addTracks.
                this.expander = new Playlist.PlaylistExpander(original.id, original.title);

                if (this.expander != null)
                {
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  // Metadata is copied from the original so the expanded playlist keeps its id,
                  // title, description, category, author and artwork alongside the resource
                  // tracks.
                  this.expander.description = original.description;
                  this.expander.category = original.category;
                  this.expander.author = original.author;
                  this.expander.artwork = original.artwork;
                  expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
              }
            }

            // Cancellation during building takes priority over a built result.
            if ((this.expander != null) && (this.expander.isCancelled()))
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendErrorBroadcast(null, playlistId);
            }
            else if (expanded != null)
            {
              setStatus(PlaylistStatus.EXPANDED);
              // Order: AudioService is notified, then currentPlaylist is replaced and broadcast,
              // then the optional save can move status on to SAVED or ERROR_SAVING.
              AudioService.onPlaylistExpanded(expanded);
              if (expanded != null)
              {
                expandedIntent = new Intent();
                expandedIntent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expanded;
                expandedIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                this.broadcastManager.sendBroadcast(expandedIntent);
              }
              if (saveAfterExpanding)
                savePlaylist(expanded, filename);
            }
            else
            {
              setStatus(PlaylistStatus.ERROR_EXPANDING);

              sendErrorBroadcast(null, playlistId);
            }

          }
          else
          {
            // Reached when no current playlist exists to expand.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, null);
          }

        }
        else if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.SAVE".equals(action))
        {
          setStatus(PlaylistStatus.SAVING);

          String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");

          // Saves whatever the static currentPlaylist holds; when it is null, savePlaylist reports
          // ERROR_SAVING.
          savePlaylist(currentPlaylist, filename);
        }
        else if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.CANCEL".equals(action))
        {
          // handled in onStartCommand
        }
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as the intent arrives, so CANCEL reaches a loader or expander that
    // the worker is still running instead of waiting in the queue behind it.
    if ((intent != null) && ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;

      if (this.loader != null)
      {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (this.expander != null)
      {
        this.expander.cancel();
      }

      stopSelf();
    }

    // super still queues the CANCEL intent, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
