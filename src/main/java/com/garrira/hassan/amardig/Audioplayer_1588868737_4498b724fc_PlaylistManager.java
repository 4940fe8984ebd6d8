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
 * Each queued request runs on one worker thread, one at a time. onStartCommand runs on the main
 * thread before queueing, so a cancel can act while a request is still in progress.
 */
public class Audioplayer_1588868737_4498b724fc_PlaylistManager extends IntentService
{
	private static final String PREFIX = "com.example.amardig.Audioplayer_1588868737_4498b724fc.PlaylistManager.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String EXTRA_PREFIX = "com.example.amardig.PlaylistManager.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	static final String PLAYLIST_LOADED_BROADCAST = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED_BROADCAST = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_EXPANDED_BROADCAST = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST = PREFIX + "broadcast.ERROR";

	private static final String PREFS_NAME = "com.example.amardig.Audioplayer_1588868737_4498b724fc.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";

	/**
	 * Static, so the playlist outlives this service instance between requests and callers can
	 * reach it through getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent replaces it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by ACTION_CANCEL on the main thread and read by the worker thread after each load or
	 * before an expansion.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1588868737_4498b724fc_PlaylistManager()
	{
		super("Audioplayer_1588868737_4498b724fc_PlaylistManager");
	}

	/**
	 * Creates the Intent that loads the given playlist file, whatever its age.
	 *
	 * @param context the context
	 * @param filename the playlist filename
	 * @return the Intent for the service call
	 */
	static Intent loadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588868737_4498b724fc_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
		// accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Synchronously loads the playlist in order to return it from this method
	 *
	 * @param filename the playlist filename
	 * @param maxAgeMillisecs the maximum age in milliseconds
	 * @return the playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null)
		{
			try
			{
				// The time is taken before reading, so the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);

				// A cancelled read leaves the result null and the status unchanged, still
				// LOADING when called from onHandleIntent. A failed read sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long age = now - loader.timestamp;

					// With a one hour limit, a file stamped 30 minutes ago is fresh and one
					// stamped 90 minutes ago is stale. A future timestamp gives a negative age and
					// is also stale. A limit of 0 or less accepts any age.
					if (maxAgeMillisecs > 0
						&& (age < 0 || age > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before onHandleIntent sends the loaded
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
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
	 * Gets the playlist status.
	 *
	 * @param context the context
	 * @return the playlist status
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// UNKNOWN is returned until some status has been stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null)
		{
			if (prefs.contains(STATUS_PREF))
			{
				// valueOf throws if the stored text matches no constant, so stored names must keep
				// matching PlaylistStatus constants.
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public static String getPrefix()
	{
		return PREFIX;
	}

	/**
	 * Sets the loaded playlist
	 *
	 * @param playlist the playlist object
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;

	}

	/**
	 * Saves the given playlist to the given filename.
	 * Broadcasts PLAYLIST_SAVED_BROADCAST or ERROR_BROADCAST.
	 * @param playlist the playlist object
	 * @param filename the filename for the new playlist
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null or empty name, or no playlist, reports ERROR_SAVING without writing anything.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// SAVING must be set before the write starts, so that onDestroy leaves this loader
			// alone.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}

			try
			{
				loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/** Sets the playlist status */
	private void setStatus(PlaylistStatus newStatus)
	{
		// The static checks read only the stored copy, so every status change must go
		// through here and not set the field alone.
		status = newStatus;
		writeStatus(STATUS_PREF, newStatus);
	}

	/** Broadcasts that the playlist has been saved. */
	private void broadcastSaved(String filename)
	{
		Intent msg = new Intent();
		msg.setAction(PLAYLIST_SAVED_BROADCAST);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(msg);
	}

	/**
	 * Writes the playlist status to stable storage.
	 *
	 * @param pref the preference key
	 * @param newStatus the status
	 */
	private void writeStatus(String pref, PlaylistStatus newStatus)
	{
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(pref, newStatus.name());
				// commit writes synchronously, so the stored status is on disk before the
				// broadcast that follows is sent.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error.
	 *
	 * @param filename the playlist filename, or null
	 * @param playlistId the ID of the playlist, or null
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent msg = new Intent();
		msg.setAction(ERROR_BROADCAST);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read when the broadcast is built, so callers must call setStatus before
		// broadcastError.
		msg.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			msg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(msg);
	}

	/**
	 * Static getter for the loaded playlist.
	 *
	 * @return the loaded playlist
	 */
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * Static method to determine whether the status indicates we are
	 * currently expanding the playlist.
	 *
	 * @param context the context
	 * @return a boolean indicating whether we are expanding
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static method to determine whether the status indicates we are
	 * currently loading or expanding the playlist.
	 *
	 * @param context the context
	 * @return a boolean indicating whether we are loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static method to determine whether the status indicates we are
	 * currently saving or expanding the playlist.
	 *
	 * @param context the context
	 * @return a boolean indicating whether we are saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/** called when the service is created */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Broadcasts stay inside this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Called when the service is destroyed.
	 * Cancels a busy loader or expander.
	 */
	@Override
	public void onDestroy()
	{
		// A save in progress is allowed to finish. Only a pending or running load is cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called when the service is started via startService().
	 * Loads, expands or saves the playlist, according to the passed Intent.
	 * @param intent the Intent with an action, as above
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 × 60 × 60 × 1000, one day. It applies only when the caller
				// leaves the extra out. loadIntent always passes 0.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// The flags are checked after the load because a cancel may arrive while it
					// runs. CANCELLED_LOADING then replaces whatever status the load set.
					if (!cancelled
						&& (loader == null || !loader.isCancelled())
						&& (expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// loadedPlaylist is replaced only by a load that was not
								// cancelled.
								loadedPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
						else
						{
							// A null playlist here means not found, stale, a read error or a
							// failed read. The status extra tells which one.
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

							broadcastManager.sendBroadcast(notLoadedIntent);
						}

					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// Expansion starts from the last loaded or set playlist. With none, it reports
				// ERROR_EXPANDING with no id.
				Playlist playlist = loadedPlaylist;

				if (playlist != null)
				{
					String playlistId = null;
					int filesResId = 0;
					int titlesResId = 0;
					int descriptionsResId = 0;
					int trackTypesResId = 0;
					String filename = null;
					Resources res = null;
					boolean saveAfterExpanding = false;

					playlistId = playlist.id;

					// All four resource ids must be passed. A missing one stays 0, and
					// getStringArray throws for an id that does not exist.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null, which is not "". The save can then still be
					// requested, and savePlaylist reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						res = getResources();
						if (res != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;

								expandedPlaylist = expander.addTracks(
									files,
									titles,
									descriptions,
									trackTypes
								).build();
							}
						}
					}
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null)
						{
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later
							// ACTION_SAVE writes the expanded version.
							loadedPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcastManager.sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding)
						{
							// The save runs after the expanded broadcast, and its own status then
							// overwrites EXPANDED.
							savePlaylist(expandedPlaylist, filename);
						}

					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// If nothing has been loaded, the playlist is null and the save ends in
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * The onStartCommand.
	 * If action is ACTION_CANCEL, stops the loader and the expander (which
	 * are in progress in a background thread).
	 *
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return restart mode
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// This runs on the main thread while the worker may be in the middle of a request.
				// The worker checks these flags when the step ends.
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		// super still queues the intent, so ACTION_CANCEL also reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
