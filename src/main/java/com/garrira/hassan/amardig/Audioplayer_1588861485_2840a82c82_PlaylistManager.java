/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action. Each step records a PlaylistStatus in a volatile field
 * and in a private SharedPreferences file, so static helpers such as readStatus and isLoading can
 * report progress to other components. A successful load or expand replaces the static current
 * playlist, notifies AudioService and sends a local broadcast. Failures send an error or
 * not-loaded broadcast that carries the status name. EXPAND and SAVE work on whatever playlist an
 * earlier load or expand left current, and a CANCEL start command is handled in onStartCommand
 * before it is queued.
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

public class Audioplayer_1588861485_2840a82c82_PlaylistManager extends IntentService
{
	/**
	 * Shared preferences file of the status. With a dot added it is also the prefix of the action
	 * and broadcast names (getPrefix).
	 */
	private static String PREFS_NAME = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager";

	private static final String BROADCAST_ERROR = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_CANCEL = "com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.action.CANCEL";
	/**
	 * Key under which NOT_LOADED and ERROR broadcasts carry status.name(), so receivers can tell
	 * why the request ended.
	 */
	private static final String EXTRA_STATUS = "com.example.amardig.PlaylistManager.extra.STATUS";

	/**
	 * Written on the worker thread and read on the main thread in onStartCommand and onDestroy, so
	 * volatile makes a cancel see the current loader or expander; the loader field also holds the
	 * saver during a save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared by every instance of the service and by callers of the static
	 * accessors; it is replaced only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * The 0L max age turns off the staleness test in loadPlaylist; an intent without this extra
	 * gets the one-day default (86400000 ms) from onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent("com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.action.LOAD", null, context, Audioplayer_1588861485_2840a82c82_PlaylistManager.class);
		intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns null on cancel, loader failure, stale header, missing file or IO error. On cancel
	 * the status is left as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
		{
			return playlist;
		}
		try
		{
			// Captured before open, so the age is measured from when loading began.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (loader.isCancelled() || loader.hasFailed())
			{
				return playlist;
			}
			// Example: with maxAgeMillis 86400000 and a header timestamp 90000000 ms before now,
			// age exceeds the limit and the result is STALE. A timestamp in the future gives a
			// negative age and is also STALE.
			long age = now - loader.timestamp;
			if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
			{
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			// The body is read only after the failure, cancel and age checks have passed.
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
			return playlist;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			return playlist;
		}
		return playlist;
	}

	/**
	 * Updates the in-memory status used by broadcasts and also persists it, so readStatus in other
	 * components sees the same value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		persistStatus("STATUS", newStatus);
	}

	/**
	 * Static, so any component holding a context can query progress. It returns UNKNOWN when no
	 * status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((preferences != null) && (preferences.contains("STATUS")))
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both checks report busy
	 * during an expand.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public static String getPrefix()
	{
		return PREFS_NAME + ".";
	}

	public Audioplayer_1588861485_2840a82c82_PlaylistManager()
	{
		super("Audioplayer_1588861485_2840a82c82_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// The loader is not marked cancelled while SAVING, because the loader field then holds the
		// save in progress.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning())))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && ((expander.isRunning()) || (expander.isPending())))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		String action = intent.getAction();
		if ("com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.action.LOAD".equals(action))
		{
			// Set first so that readStatus reports LOADING for the whole load.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
			long maxAgeMillis = intent.getLongExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if ((filename == null) || ("".equals(filename)))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked after the load returns, because a cancel from onStartCommand can arrive on
			// the main thread while the load runs.
			if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// The status extra says why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the
			// loader was cancelled.
			if (playlist == null)
			{
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
				return;
			}
			if (playlist != null)
			{
				Intent loadedIntent = new Intent();
				loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before the broadcast is sent, so receivers that call getCurrentPlaylist see
				// the new playlist.
				setCurrentPlaylist(playlist);
				loadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
				loadedIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcastManager.sendBroadcast(loadedIntent);
			}
		}
		else
		{
			if ("com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = getCurrentPlaylist();
				if (current == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Captured now so that error broadcasts name the playlist being expanded, even if
				// the expansion produced nothing.
				String playlistId = current.id;
				Playlist playlist = null;
				// Each extra names a string-array resource; the four arrays are passed together to
				// addTracks to build the added tracks.
				int filesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
				boolean saveAfterExpanding = false;
				// A null filename passes this test. If saving is then requested, savePlaylist
				// rejects the null with ERROR_SAVING.
				if (!"".equals(filename))
					saveAfterExpanding = intent.getBooleanExtra("com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				}
				else
				{
					if (current != null)
					{
						Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(current.id, current.title);
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the current playlist's metadata so the expanded playlist
                                // keeps it alongside the new tracks.
                                expander.description = current.description;
                                expander.category = current.category;
                                expander.author = current.author;
                                expander.artwork = current.artwork;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
					}
				}
				// A cancel during addTracks or build takes priority over any playlist that was
				// produced.
				if ((expander != null) && (expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
				}
				if (playlist != null)
				{
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaces the current playlist before broadcasting, so a following save or a
					// receiver sees the expanded version.
					setCurrentPlaylist(playlist);
					expandedIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(expandedIntent);
				}
				if (playlist != null)
				{
					if (saveAfterExpanding)
					{
						// Saving runs only after the EXPANDED broadcast, and it moves the status
						// on to SAVING and then SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				}
				else
				{
					broadcastError(null, playlistId);
					return;
				}
			}
			else
			{
				if ("com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.action.SAVE".equals(action))
				{
					// Saves whichever playlist is current; savePlaylist reports ERROR_SAVING if
					// there is none.
					setStatus(PlaylistStatus.SAVING);
					savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME"));
					return;
				}
				// Cancel work is done in onStartCommand, so the queued CANCEL intent has nothing
				// left to do here.
				if ("com.example.amardig.Audioplayer_1588861485_2840a82c82.PlaylistManager.action.CANCEL".equals(action))
					return;
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Each of these inputs ends with ERROR_SAVING and an error broadcast, without touching the
		// file.
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Reusing the loader field lets onDestroy see the saver and leave it alone while the
		// status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// a load or expand that is already running instead of waiting behind it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The cancel intent is still queued through super, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void persistStatus(String key, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status already set by the caller, such as ERROR_LOADING or CANCELLED_EXPANDING,
		// as the reason for the error.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
		{
			intent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Static and unsynchronized; the service calls it from its worker thread after a load or
	 * expand.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

}
