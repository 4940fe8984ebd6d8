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
 * IntentService that handles LOAD, EXPAND and SAVE intents one at a time on its worker thread. It
 * stores each step's status in shared preferences so other components can query it through the
 * static helpers, and it reports outcomes with local broadcasts.
 */
public class Audioplayer_1588862122_d0c97b738d_PlaylistManager extends IntentService
{
  private LocalBroadcastManager broadcastManager;
  private static Playlist currentPlaylist;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;

  public Audioplayer_1588862122_d0c97b738d_PlaylistManager()
  {
    super("Audioplayer_1588862122_d0c97b738d_PlaylistManager");
  }

  /**
   * A maximum age of 0 tells loadPlaylist to skip the age check, so the file is read whatever its
   * timestamp. An intent without this extra gets the one-day default in onHandleIntent instead.
   */
  static Intent createLoadIntent(Context context, String paramString)
  {
    Intent localIntent = new Intent("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.LOAD", null, context, Audioplayer_1588862122_d0c97b738d_PlaylistManager.class);
    localIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  private Playlist loadPlaylist(String file, long maxAge)
  {
    Playlist localPlaylist = null;

    loader = new Playlist.PlaylistLoader();

    if (loader != null)
    {
      try
      {
        long l1 = System.currentTimeMillis();

        this.loader.open(this, file);

        long l2;

        // If open was cancelled, no status is set here and LOADING remains; a failed open stores
        // ERROR_LOADING. onHandleIntent then decides from the cancel flags or the null result.
        if (!this.loader.isCancelled())
        {
          if (!this.loader.hasFailed())
          {
            // Age in milliseconds: with now 1,000,000 and a timestamp of 400,000 the age is
            // 600,000, accepted only when maxAge is at least 600,000.
            l2 = l1 - this.loader.timestamp;

            // A positive maxAge rejects playlists that are too old or dated in the future
            if ((maxAge <= 0L) || ((l2 >= 0L) && (l2 <= maxAge)))
            {
              localPlaylist = this.loader.read(this);
              // FRESH is stored before AudioService is told, so a status query made from that
              // callback already sees it.
              setStatus(PlaylistStatus.FRESH);

              AudioService.onPlaylistLoaded(localPlaylist);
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
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();

        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return localPlaylist;
  }

  /**
   * Returns UNKNOWN when no status has been stored yet. A stored value must be a PlaylistStatus
   * constant name, because valueOf throws for any other string.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;

    // Mode 0 is private. putStatus writes to this same preferences file.
    SharedPreferences localSharedPreferences = context.getSharedPreferences("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager", 0);

    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
    {
      String str = localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());

      localPlaylistStatus = PlaylistStatus.valueOf(str);
    }

    return localPlaylistStatus;
  }

  public static String getActionPrefix() {
    return "com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist or a null or empty filename skips writing and ends in ERROR_SAVING. A
   * successful write returns early, so the error path runs only on failure or rejected input.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);

      this.loader = new Playlist.PlaylistLoader(paramPlaylist);

      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, paramString);

        setStatus(PlaylistStatus.SAVED);

        sendPlaylistSavedBroadcast(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);

    sendErrorBroadcast(paramString, null);
  }

  /**
   * Keeps the in-memory copy, read by error broadcasts, and the stored copy, read by other
   * components, in step.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;

    putStatus("STATUS", status);
  }

  private void sendPlaylistSavedBroadcast(String str)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", str);

    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void putStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager", 0);

    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();

      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so the status is stored before any broadcast that follows.
        localEditor.commit();
      }
    }
  }

  private void sendErrorBroadcast(String str, String pid)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // Receivers learn which step failed from this status, so callers set the status before
    // sending.
    localIntent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", this.status.name());

    if (str != null)
      localIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", str);
    if (pid != null)
      localIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", pid);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus localPlaylistStatus = getStatus(context);

    // EXPANDING also counts as loading.
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus localPlaylistStatus = getStatus(context);

    // EXPANDING also counts as saving.
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Must be set before onHandleIntent runs, since every broadcast goes through it.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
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
    if (intent != null)
    {
      Intent localIntent1 = null;
      String str1 = intent.getAction();

      if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.LOAD".equals(str1))
      {
        // LOADING is stored even for an empty filename, which then moves straight to
        // ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);

        String str2 = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
        // The default is one day (86,400,000 ms). createLoadIntent always overrides it with 0.
        long l = intent.getLongExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((str2 == null) || ("".equals(str2)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);

          sendErrorBroadcast(str2, null);
        }
        else
        {
          Playlist localPlaylist = loadPlaylist(str2, l);

          // Cancellation is checked before the result, so a playlist that did load still reports
          // CANCELLED_LOADING if a cancel arrived meanwhile.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(str2, null);
          }
          else if (localPlaylist != null)
          {
            if (localPlaylist != null)
            {
              Intent localIntent2 = new Intent();
              localIntent2.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_LOADED");
              localIntent2.addCategory("android.intent.category.DEFAULT");
              // Replaced before the broadcast, so receivers calling getCurrentPlaylist get the new
              // playlist.
              currentPlaylist = localPlaylist;
              localIntent2.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", str2);
              localIntent2.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
              this.broadcastManager.sendBroadcast(localIntent2);
            }

          }
          else
          {
            // No playlist and no cancellation: the status sent is whatever loadPlaylist left,
            // which is STALE, NOT_FOUND or ERROR_LOADING.
            Intent localIntent3 = new Intent();
            localIntent3.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent3.addCategory("android.intent.category.DEFAULT");
            localIntent3.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", this.status.name());
            localIntent3.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", str2);
            this.broadcastManager.sendBroadcast(localIntent3);
          }
        }
      }
      else
      {
        Resources localResources;
        if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.EXPAND".equals(str1))
        {
          setStatus(PlaylistStatus.EXPANDING);

          // EXPAND works on the playlist from an earlier LOAD or setCurrentPlaylist. Without one
          // it ends in ERROR_EXPANDING with no id.
          Playlist localPlaylist1 = currentPlaylist;

          if (localPlaylist1 != null)
          {
            String str4 = localPlaylist1.id;

            // All four array ids must be supplied, since 0 is not a valid resource id for
            // getStringArray.
            int filesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String str5 = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
            // Saving after expansion needs the flag and a non-empty name. A null name passes this
            // check, but savePlaylist then rejects it with ERROR_SAVING.
            boolean bSaveAfterExpanding = !"".equals(str5) && intent.getBooleanExtra("com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist localPlaylist2 = null;

            if (this.cancelled)
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendErrorBroadcast(null, localPlaylist1.id);
              return;
            }
            else if (localPlaylist1 != null)
            {
              localResources = getResources();

              if (localResources != null)
              {
                // The expander copies id, name and metadata so the expanded playlist keeps them.
                this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);

                if (this.expander != null)
                {
                  String[] arrayOfString1 = localResources.getStringArray(filesResId);
                  String[] arrayOfString2 = localResources.getStringArray(titlesResId);
                  String[] arrayOfString3 = localResources.getStringArray(descriptionsResId);
                  String[] arrayOfString4 = localResources.getStringArray(trackTypesResId);
                  this.expander.description = localPlaylist1.description;
                  this.expander.category = localPlaylist1.category;
                  this.expander.author = localPlaylist1.author;
                  this.expander.artwork = localPlaylist1.artwork;
                  localPlaylist2 = this.expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
                }
              }
            }

            if ((this.expander != null) && (this.expander.isCancelled()))
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendErrorBroadcast(null, str4);
            }
            else if (localPlaylist2 != null)
            {
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(localPlaylist2);
              if (localPlaylist2 != null)
              {
                localIntent1 = new Intent();
                localIntent1.setAction("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                localIntent1.addCategory("android.intent.category.DEFAULT");
                // Replaced before the broadcast, so receivers see the expanded playlist.
                currentPlaylist = localPlaylist2;
                localIntent1.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
                this.broadcastManager.sendBroadcast(localIntent1);
              }
              // The save runs after the EXPANDED broadcast. A failed save then overwrites the
              // stored status with ERROR_SAVING.
              if (bSaveAfterExpanding)
                savePlaylist(localPlaylist2, str5);
            }
            else
            {
              setStatus(PlaylistStatus.ERROR_EXPANDING);

              sendErrorBroadcast(null, str4);
            }

          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, null);
          }

        }
        else if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.SAVE".equals(str1))
        {
          setStatus(PlaylistStatus.SAVING);

          String str3 = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");

          // Saves whatever currentPlaylist holds when this intent is handled.
          savePlaylist(currentPlaylist, str3);
        }
        else if ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.CANCEL".equals(str1))
          ;
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // CANCEL is caught here on the main thread because onHandleIntent would only see it after the
    // running job finishes. Setting the flags now lets that job notice them.
    if ((intent != null) && ("com.example.amardig.Audioplayer_1588862122_d0c97b738d.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // Only set here, so it stays true for the rest of this instance's life.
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

    return super.onStartCommand(intent, flags, startId);
  }
}
