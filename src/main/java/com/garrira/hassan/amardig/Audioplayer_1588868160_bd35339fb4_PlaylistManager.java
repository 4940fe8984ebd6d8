/*
 * Runs playlist work on the IntentService worker thread: loading a stored playlist with an
 * optional age limit, expanding the current playlist with tracks from string-array resources, and
 * saving it to a file. Callers start it with intents, built by createLoadIntent or with the
 * package-visible extra keys, and learn the results through local broadcasts whose extras carry
 * the filename, playlist id and status. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static helpers such as isLoadingOrExpanding can check progress
 * without a service instance. The static currentPlaylist links the steps: a load or expansion sets
 * it, and expand and save read it. A cancel intent is caught in onStartCommand on the main thread,
 * where it flags the active loader or expander and stops the service; the worker checks those
 * flags after loading or expanding.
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

/**
 * A {@link IntentService} subclass for asynchronously loading and expanding
 * {@link Playlist}s, and for asynchronously serializing them for storage.
 */
public class Audioplayer_1588868160_bd35339fb4_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = 
		"com.example.audioplayer.Audioplayer_1588868160_bd35339fb4.PlaylistManager.";

	private static final String ACTION_LOAD = 
		ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = 
		ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = 
		ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = 
		ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = 
		"com.example.audioplayer.PlaylistManager.extra.";

	static final String EXTRA_FILENAME = 
		EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_STATUS = 
		EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = 
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	static final String EXTRA_FILES_RES_ID = 
		EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = 
		EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = 
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = 
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = 
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = 
		EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String PREFS_NAME = 
		"com.example.audioplayer.Audioplayer_1588868160_bd35339fb4.PlaylistManager";

	private static final String STATUS_KEY = "STATUS";

	private static final String BROADCAST_PREFIX =
		ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED"; 
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED"; 
	static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED"; 
	private static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED"; 
	private static final String BROADCAST_ERROR =
		BROADCAST_PREFIX + "ERROR"; 

	/**
	 * Volatile because these fields are written on the worker thread in onHandleIntent and read on
	 * the main thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = 
		PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set only by a cancel intent; onHandleIntent tests it after loading and before expanding.
	 */
	private volatile boolean cancelled;

	/**
	 * Created in onCreate, and every broadcast helper relies on it; its broadcasts stay inside
	 * this process.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives a single service instance and is shared with callers through
	 * setCurrentPlaylist and getCurrentPlaylist; expand and save work on whatever it holds when
	 * they run.
	 */
	static private Playlist currentPlaylist;

	/** Class methods */

	/**
	 * Constructs an Intent object to perform loading of the given file.
	 */
	static Intent createLoadIntent(
		Context context,
		String filename) {

		Intent result = new Intent(
			ACTION_LOAD, 
			null, 
			context, 
			Audioplayer_1588868160_bd35339fb4_PlaylistManager.class);
			
		result.putExtra(
			EXTRA_FILENAME, 
			filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so the file is read
		// however old its timestamp is.
		result.putExtra(
			EXTRA_MAX_AGE_MILLISECS, 
			0L);

		return result;
	}

	/**
	 * Gets the current {@link PlaylistStatus} stored for this service.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		// Stays UNKNOWN when no status has ever been stored; otherwise the stored enum name is
		// turned back into a PlaylistStatus. Reading from preferences rather than the field lets
		// any Context query it, with or without a running service.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
			PREFS_NAME,
			MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				result = PlaylistStatus.valueOf(
					prefs.getString(
						STATUS_KEY,
						PlaylistStatus.UNKNOWN.name()));
			} 
		}

		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1588868160_bd35339fb4_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == getStatus(context);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
	
		return 	(PlaylistStatus.LOADING == currentStatus) 
			|| 	(PlaylistStatus.EXPANDING == currentStatus);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
	
		return 	(PlaylistStatus.SAVING == currentStatus) 
			|| 	(PlaylistStatus.EXPANDING == currentStatus);
	}

	/** Constructors */

	public Audioplayer_1588868160_bd35339fb4_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audioplayer_1588868160_bd35339fb4_PlaylistManager");
	}

	/** Overridden Methods */

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(
			this);
	}

	@Override
	public void onDestroy() {
		// A save in progress when the service is destroyed is not marked cancelled, whereas a
		// running or pending expander is cancelled whatever the status.
		if (	(status != PlaylistStatus.SAVING)
			&&  (loader != null)
			&&	(		(loader.isRunning())
					||	(loader.isPending()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null) {
			if (		(expander.isRunning())
				||	(expander.isPending())) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents reach this method one at a time on the worker thread, in arrival order, so a
		// save queued after a load sees the playlist that the load stored in currentPlaylist.
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = 
					intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to a positive limit, so only intents that explicitly
				// pass 0, as createLoadIntent does, skip the age check.
				long maxAgeMilliSecs =
					intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);
			
				Playlist playlist = null;

				// Null and empty names fail at once with ERROR_LOADING; when the name is null the
				// error broadcast carries no filename.
				if (	(filename == null)
					||  ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(
						filename, 
						maxAgeMilliSecs);

					// Cancellation wins over a result: even when loadPlaylist returned a playlist,
					// a set flag or a cancelled loader or expander reports CANCELLED_LOADING
					// instead, although AudioService has already received the playlist inside
					// loadPlaylist.
					if (	(cancelled)
						|| 	(		(loader != null)
								&&	(loader.isCancelled()))
						||	(		(expander != null)
								&&	(expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						notifyPlaylistLoaded(playlist, filename);
					} else {
						// loadPlaylist has already set the reason (STALE, NOT_FOUND or
						// ERROR_LOADING), and it goes out as EXTRA_STATUS.
						notifyPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {

				// Declared outside the branch so the final error broadcast can name the playlist.
				String playlistId = null;

				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion works on the playlist left in the static field by an earlier load,
				// expansion or setCurrentPlaylist; with none, it ends with ERROR_EXPANDING and an
				// error broadcast without an id.
				Playlist unexpandedPlaylist = currentPlaylist;

				if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = unexpandedPlaylist.id;

					int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 
						0);
					int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID,
						0);
					int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 
						0);
					int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 
						0);
					String filename = 
						intent.getStringExtra(EXTRA_FILENAME);
					// Saving follows only when the flag is set and the filename is not empty; a
					// null filename still passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding =
						("".equals(filename) == false)
						&& 	(intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING,
								false));

					// A cancel that arrived before this point stops the expansion before any
					// resources are read.
					if (	(cancelled)
						||	(unexpandedPlaylist == null)) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else {
						Resources resources = 
							getResources();

						if (		(resources != null)
							&&	(unexpandedPlaylist != null)) {

							// The expander starts from the source playlist's id and title and
							// copies its author, category, description and artwork, so the
							// expanded playlist keeps that metadata and only gains the tracks from
							// the four arrays.
							expander = new Playlist.PlaylistExpander(
								unexpandedPlaylist.id,
								unexpandedPlaylist.title);

							if (expander != null) {
								String[] files =
									resources.getStringArray(filesResId);
								String[] titles =
									resources.getStringArray(titlesResId);
								String[] descriptions =
									resources.getStringArray(descriptionsResId);
								String[] trackTypes =
									resources.getStringArray(trackTypesResId);

								expander.author =
									unexpandedPlaylist.author;
								expander.category =
									unexpandedPlaylist.category;
								expander.description =
									unexpandedPlaylist.description;
								expander.artwork =
									unexpandedPlaylist.artwork;
								
								playlist = expander
									.addTracks(
										files,
										titles,
										descriptions,
										trackTypes)
									.build();
							}
						}
					}
				
					// An expander cancelled from onStartCommand during building reports
					// CANCELLED_EXPANDING even if build produced a playlist.
					if (		(expander != null)
						&& 	(expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist; notifyPlaylistExpanded
						// then makes it current.
						AudioService.onPlaylistExpanded(playlist);

						notifyPlaylistExpanded(playlist);

						// The save runs on this same worker thread, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING before the next
						// queued intent starts.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = 
					intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever currentPlaylist holds at this moment; with none, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			} 
		}
	}

	/**
	 * Returns the playlist only when the file opens, the loader is neither cancelled nor failed,
	 * and the file's timestamp is within the age limit; otherwise it returns null and leaves the
	 * reason in status. The loader is stored in the field so a cancel intent can reach it during
	 * open and read.
	 */
	private Playlist loadPlaylist(
			String filename,
			long maxAgeMilliSecs) {
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before open, so the time spent opening does not count toward the file's
				// age.
				long currentMillisecs = 
					System.currentTimeMillis();

				loader.open(
					this,
					filename);

				if (		(loader.isCancelled() == false)
					&& 	(loader.hasFailed() == false)) {

					long ageMillisecs = 
						currentMillisecs - loader.timestamp;

					// Example: with a limit of 1000 and a timestamp 1500 ms before now, the age of
					// 1500 exceeds 1000, giving STALE and a null result; a timestamp in the future
					// gives a negative age and is STALE as well. A limit of 0 skips the check.
					if (	(maxAgeMilliSecs > 0)
						&&	(		(ageMillisecs < 0)
								||	(ageMillisecs > maxAgeMilliSecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(result);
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

		return result;
	}

	/**
	 * Besides broadcasting, this makes the loaded playlist current, so a later expand or save uses
	 * it.
	 */
	private void notifyPlaylistLoaded(
			Playlist playlist, 
			String filename) {
		if (playlist != null) {
			Intent intent = new Intent();

			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			currentPlaylist = playlist;

			intent.putExtra(
				EXTRA_FILENAME,
				filename);
			intent.putExtra(
				EXTRA_PLAYLIST_ID, 
				playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void notifyPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void notifyPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();

			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			currentPlaylist = playlist;

			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * The loader field is replaced by a loader wrapping this playlist, so a cancel intent during
	 * the save marks this loader, and onDestroy leaves it alone while the status is SAVING.
	 */
	private void savePlaylist(
			Playlist playlist,
			String filename) {
		if (		(playlist == null)
			||	(filename == null)
			||	("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set again because this is also reached from expansion, where the status was
			// EXPANDED.
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.save(
						this,
						filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);

				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The current status name is always attached so receivers can tell failures from
	 * cancellations; filename and playlist id are added only when not null.
	 */
	private void broadcastError(
			String filename, 
			String playlistId) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread as each intent arrives, before super queues it for the worker,
    	// so a cancel can reach work that is already running; the queued cancel intent does
    	// nothing in onHandleIntent.
    	if (intent != null) { 
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
    }

	private void saveStatusPreference(String key, PlaylistStatus value) {

		SharedPreferences prefs = getSharedPreferences(
			PREFS_NAME,
			MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Every status change goes through here, so the field used in broadcasts and the stored
	 * preference read by the static helpers stay equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		saveStatusPreference(
			STATUS_KEY,
			this.status);
	}
}
