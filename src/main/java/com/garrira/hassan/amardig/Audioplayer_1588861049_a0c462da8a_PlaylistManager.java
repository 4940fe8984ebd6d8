/*
 * Background service that loads a playlist from a file, expands the loaded playlist with tracks
 * from string-array resources, and saves it, reporting each outcome through local broadcasts.
 * Intents are handled one at a time on the IntentService worker thread by onHandleIntent, which
 * dispatches on the action. Each status change is kept in mLastStatus and also persisted in a
 * private SharedPreferences file, so the static query methods can check progress from any context
 * without a service instance. The last loaded or expanded playlist sits in a static field shared
 * with callers. A CANCEL intent is acted on in onStartCommand on the main thread, which flags the
 * loader and expander that the worker thread checks.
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

public class Audioplayer_1588861049_a0c462da8a_PlaylistManager extends IntentService {

	// action constants
	private static final String PACKAGE_PREFIX = "com.example.amardig.";
	/**
	 * Every action and broadcast name below is built from this prefix; getActionPrefix exposes it
	 * so receivers can match the broadcast actions.
	 */
	private static final String ACTION_PREFIX = PACKAGE_PREFIX + "Audioplayer_1588861049_a0c462da8a.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// extra data name constants
	private static final String EXTRA_PREFIX = PACKAGE_PREFIX + "PlaylistManager.";
	/**
	 * Carries mLastStatus.name() in the not-loaded and error broadcasts, so receivers learn why an
	 * operation ended.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	// broadcast intent (action) constants
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * 24 h × 3600 s × 1000 ms; used as the load age limit only when a LOAD intent carries no
	 * max-age extra.
	 */
	private static final int MILLISECS_PER_DAY = 86400000;

	private LocalBroadcastManager mBroadcastManager;
	/**
	 * Static, so it is shared across service instances and with callers of getLoadedPlaylist;
	 * replaced on each successful load or expansion.
	 */
	private static Playlist loadedPlaylist; // a reference to the last playlist loaded by PlaylistManager
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel it on the main thread while
	 * onHandleIntent runs on the worker thread; each load or save replaces it.
	 */
	private volatile Playlist.PlaylistLoader mLoader;	// allows cancelling
	private volatile Playlist.PlaylistExpander mExpander; // ditto
	/**
	 * Set by a CANCEL intent; nothing in this class resets it, so within this instance later loads
	 * and expansions report as cancelled.
	 */
	private volatile boolean mCancelled;

	/**
	 * Broadcasts attach this name, while other components read the persisted copy through
	 * readStatus.
	 */
	private volatile PlaylistStatus mLastStatus = PlaylistStatus.UNKNOWN;

	private static final String PREFERENCES_FILE_NAME = PACKAGE_PREFIX + "Audioplayer_1588861049_a0c462da8a.PlaylistManager";

	/**
	 * commit() writes synchronously on the calling worker thread, so a readStatus call made
	 * afterwards sees the new value.
	 */
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}			
	}
	
	/**
	 * Every status change goes through here so the in-memory and persisted copies stay the same.
	 */
	private void setStatus(PlaylistStatus status) {
		mLastStatus = status;
		storeStatus("STATUS", status);
	}

	/**
	 * Reads the same preferences file that storeStatus writes; returns UNKNOWN when no status has
	 * been stored yet, e.g. before the service first handles an intent.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Builds the LOAD intent to pass to startService, after which onHandleIntent handles it on the
	 * worker thread.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588861049_a0c462da8a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// maxAge == 0 disables the age check when loading
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		return intent;
	}


	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	public Audioplayer_1588861049_a0c462da8a_PlaylistManager() {
		super("Audioplayer_1588861049_a0c462da8a_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
			
			// A null or empty filename fails before any loader is made; the error broadcast
			// carries the filename only when it is non-null.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// load playlist from filename
			Playlist playlist = loadPlaylist(filename, maxAge);
			
			// Checked after loadPlaylist returns because a CANCEL handled on the main thread can
			// land while the file is being opened.
			if (mCancelled 
					|| (mLoader != null && mLoader.isCancelled())
					|| (mExpander != null && mExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
	
			// Null here without cancellation means loadPlaylist already set NOT_FOUND, STALE or
			// ERROR_LOADING, which this broadcast passes in EXTRA_STATUS.
			if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, mLastStatus.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				mBroadcastManager.sendBroadcast(broadcastIntent);
				return;
			}
			
			if (playlist != null) {
				broadcastPlaylistLoaded(filename, playlist);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Labelled block so the cancel check after expansion can leave with break and skip the
			// success path.
			playlist: {
				Playlist expandedPlaylist = null;
				String playlistId = null;
	
				// Local snapshot of the static field, so a setLoadedPlaylist call from another
				// thread during expansion doesn't change which playlist is expanded.
				Playlist oldPlaylist = loadedPlaylist;

				if (oldPlaylist ==  null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				else {
					playlistId = oldPlaylist.id;
				}

				// All four ids must name string-array resources; a missing extra defaults to 0,
				// which getStringArray cannot resolve.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off; a null filename does not, but savePlaylist
				// then rejects it and broadcasts ERROR_SAVING.
				boolean saveAfterExpanding = ("".equals(filename)
						? false
								: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				
				// expand playlist
				if (mCancelled) {
					expandedPlaylist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				}
				else if (oldPlaylist == null) {
					expandedPlaylist = null;
				}
				else {
					Resources res = getResources();
					if (res != null) {
						// Carry over author, category, description and artwork so that the expanded
						// playlist keeps them.
						mExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
						if (mExpander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							mExpander.author = oldPlaylist.author;
							mExpander.category = oldPlaylist.category;
							mExpander.description = oldPlaylist.description;
							mExpander.artwork = oldPlaylist.artwork;
							// build() yields the new playlist from the expander, which was created
							// with the old playlist's id and title.
							expandedPlaylist = mExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}					
				}
	
				// Checked after addTracks() because a cancel from the main thread can land while
				// expansion runs.
				if (mExpander != null && mExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					break playlist;
				}
	
				
				// On success AudioService is told first, then the static playlist is swapped and
				// listeners receive only the id; the playlist itself is reached through
				// getLoadedPlaylist.
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
	
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						mBroadcastManager.sendBroadcast(broadcastIntent);
					}
					
					// Saving runs on the same worker thread right away, so the status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}

		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever playlist is currently loaded; a null playlist or a null or empty
			// filename ends in ERROR_SAVING from savePlaylist.
			setStatus(PlaylistStatus.SAVING);
			Playlist oldPlaylist = loadedPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(oldPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is done in onStartCommand()
		}
	}
	
	/**
	 * Returns null on cancel, failure, stale data, a missing file or an IO error. A cancelled
	 * open leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		mLoader = new Playlist.PlaylistLoader();
		if (mLoader != null) {
			try {
				// Taken before open, so the time spent opening the file does not count toward the
				// age.
				long now = System.currentTimeMillis();
				mLoader.open(this, filename);
				// A cancelled open skips this and returns null below, leaving onHandleIntent's
				// cancel check to set CANCELLED_LOADING.
				if (mLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (mLoader.isCancelled() || mLoader.hasFailed()) {
					return null;
				}
				long age = now - mLoader.timestamp;
				// Example: maxAge 86400000 and a timestamp 90000000 ms old gives age > maxAge, so
				// STALE; a timestamp in the future gives a negative age, also STALE; maxAge 0
				// skips both checks.
				if (maxAge > 0L && (age < 0L || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = mLoader.read(this);
				// FRESH is set before AudioService hears of the playlist; the loaded broadcast is
				// sent afterwards by onHandleIntent.
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save all fall through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces mLoader, so a later cancel or onDestroy sees this save loader rather than
			// the last load loader.
			mLoader = new Playlist.PlaylistLoader(playlist);
			if (mLoader == null) {
				return;
			}
			try {
				mLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		mBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Both ids are optional: receivers always get EXTRA_STATUS, and the filename or playlist id
	 * only when given.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mLastStatus.name());
	
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
	
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
	
		mBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so a receiver that calls getLoadedPlaylist sees the new playlist.
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		mBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because the service context is usable only from onCreate on, and every
		// broadcast method relies on it.
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Skipped while saving, so a save in progress is not marked cancelled when the service is
		// destroyed, whereas a running or pending load is.
		if (mLastStatus != PlaylistStatus.SAVING 
				&& mLoader != null 
				&& (mLoader.isRunning() || mLoader.isPending())) {
			mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (mExpander != null 
				&& (mExpander.isRunning() || mExpander.isPending())) {
			mExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so it can flag the loader and
		// expander that onHandleIntent is using on the worker thread; the queued CANCEL itself
		// does nothing there.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			mCancelled = true;
			if (mLoader != null) {
				mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (mExpander != null) {
				mExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
