/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load opens the named file through a
 * PlaylistLoader, checks its age, reads it and keeps the result in a static field. An expand
 * builds a larger playlist from that kept playlist plus four string-array resources, and can then
 * save it. A save writes the kept playlist through a new loader. Every step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so other components
 * can query progress through the static helpers, while a cancel intent is caught on the main
 * thread in onStartCommand and flags the loader and expander the worker is using.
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

public class Audioplayer_1588861419_8c24b585ed_PlaylistManager extends IntentService {
	/**
	 * Prefix of every action and broadcast name; the extra keys are spelled out separately and do
	 * not start with it.
	 */
	private static final String PREFIX = "com.example.amardig.Audioplayer_1588861419_8c24b585ed.PlaylistManager.";
	/**
	 * Name of the private preferences file that holds the status key; readStatus and storeStatus
	 * must both use it.
	 */
	private static final String PREFERENCES_NAME = "com.example.amardig.Audioplayer_1588861419_8c24b585ed.PlaylistManager";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public static final String EXTRA_FILENAME = "com.example.amardig.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.example.amardig.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.example.amardig.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.example.amardig.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.example.amardig.PlaylistManager.extra.STATUS";
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX
			+ "broadcast.ERROR";
	
	/**
	 * Passing this, or any value not above it, as EXTRA_MAX_AGE_MILLISECS turns off the staleness
	 * check in loadPlaylist; createLoadIntent always sends it.
	 */
	public static final long NO_MAX_AGE = 0L;
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, used when a load intent carries no max-age
	 * extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS =
			24L * 60L * 60L * 1000L;
	
	/**
	 * Preferences key under which the name of the latest status is stored.
	 */
	private static final String STATUS = "STATUS";
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * Static, so it outlives one service instance; ACTION_EXPAND and ACTION_SAVE read it, so a
	 * successful load or setLoadedPlaylist must fill it before either does more than report an
	 * error.
	 */
	private static Playlist loadedPlaylist;
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	// Set by a cancel request in onStartCommand, read by the worker thread.
	private volatile boolean cancelled;
	/**
	 * Kept in fields so onStartCommand and onDestroy on the main thread can reach the loader and
	 * expander of the request in progress; they are never set back to null.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Latest status in memory; broadcastError and the not-loaded broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1588861419_8c24b585ed_PlaylistManager() {
		super("Audioplayer_1588861419_8c24b585ed_PlaylistManager");
	}
	
	/**
	 * Returns UNKNOWN when nothing was stored yet; otherwise maps the stored name back with
	 * valueOf, which throws IllegalArgumentException if the name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =
				context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			String name = preferences.getString(STATUS,
					PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}
	/**
	 * Reads the persisted status, so the answer reflects the last setStatus call, not this class's
	 * in-memory field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any intent is handled; every broadcast helper depends on it.
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a loader or
		// expander while the worker is still busy with an earlier request.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag is never reset, so load and expand intents handled later by this
				// instance are reported as cancelled.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop; onDestroy then cancels any loader or expander still
				// pending or running.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A loader used for saving is skipped while status is SAVING, so stopping the service does
		// not mark a save in progress as cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending()
					|| loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending()
					|| expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An absent extra means the one-day default; createLoadIntent sends NO_MAX_AGE
				// instead.
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				
				// A null or empty filename skips loading and reports ERROR_LOADING through
				// BROADCAST_ERROR.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMs);
					
					// Checked after loadPlaylist returns, so a fully read playlist is still
					// dropped as CANCELLED_LOADING if a cancel came in meanwhile, though
					// AudioService.onPlaylistLoaded has already been called with it.
					if (cancelled
							|| loader != null && loader.isCancelled()
							|| expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent toBroadcast = new Intent();
							toBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist object travels through the static field; the broadcast
							// carries only its filename and id.
							loadedPlaylist = playlist;
							toBroadcast.putExtra(EXTRA_FILENAME, filename);
							toBroadcast.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcastManager.sendBroadcast(toBroadcast);
						}
					} else {
						// Covers STALE, NOT_FOUND and ERROR_LOADING. It also covers a loader that
						// failed without throwing, in which case status is ERROR_LOADING.
						// EXTRA_STATUS tells receivers which one applies.
						Intent toBroadcast = new Intent();
						toBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						toBroadcast.putExtra(EXTRA_STATUS, status.name());
						toBroadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(toBroadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so the rest of this branch works on one playlist even if
				// setLoadedPlaylist replaces the static meanwhile.
				final Playlist loadedPlaylist =
						Audioplayer_1588861419_8c24b585ed_PlaylistManager.loadedPlaylist;
				
				if (loadedPlaylist != null) {
					String playlistId = loadedPlaylist.id;
					// Each id is 0 when its extra is absent; expandPlaylist passes it straight to
					// getStringArray, which throws Resources.NotFoundException for an id that
					// matches no array.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only the empty string is excluded, so a null filename with the flag set
					// still leads to savePlaylist, which then reports ERROR_SAVING.
					boolean savePlaylistAfterExpanding = !("".equals(filename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false);
					Playlist expandedPlaylist;
					// A cancel received earlier ends the request here, before any resource is
					// read, with the playlist id in the error broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						expandedPlaylist = null;
						return;
					} else {
						expandedPlaylist = expandPlaylist(loadedPlaylist,
								filesResId, titlesResId, descriptionsResId,
								trackTypesResId);
					}
					
					// A cancel that reached the expander during the build discards the result even
					// if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// The static is switched to the expanded playlist only after this call.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent toBroadcast = new Intent();
								toBroadcast.setAction(
										BROADCAST_PLAYLIST_EXPANDED);
								toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// From here on ACTION_SAVE and later expands work on the expanded
								// playlist.
								Audioplayer_1588861419_8c24b585ed_PlaylistManager.
										loadedPlaylist = expandedPlaylist;
								toBroadcast.putExtra(EXTRA_PLAYLIST_ID,
										expandedPlaylist.id);
								broadcastManager.sendBroadcast(toBroadcast);
							}
							// Runs on this same thread after the expanded broadcast is sent, so
							// status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
							if (savePlaylistAfterExpanding) {
								savePlaylist(expandedPlaylist,
										filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// With no loaded playlist there is no id to report, so the error broadcast
					// carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static holds, loaded or expanded.
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Filename and id are added only when non-null, so receivers must allow either to be missing;
	 * the status extra is always present and names the state set just before.
	 */
	private void broadcastError(String filename, String playlistId) {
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
	
	/**
	 * A missing playlist or a null or empty filename ends in ERROR_SAVING; otherwise the loader
	 * field is replaced, so a cancel arriving during the save sets this loader's state.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
				|| filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					// Only IOException is caught; SAVED and the saved broadcast follow only when
					// save returns normally.
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Builds a playlist from four parallel string arrays plus the source's description, author,
	 * category and artwork. expander is assigned before the build so that onStartCommand can cancel
	 * it midway.
	 */
	private Playlist expandPlaylist(final Playlist playlist, int filesResId,
			int titlesResId, int descriptionsResId, int trackTypesResId) {
		final Resources resources = getResources();
		if (resources == null) {
			return null;
		}
		
		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		if (expander == null) {
			return null;
		}
		String[] files = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(
				descriptionsResId);
		String[] trackTypes = resources.getStringArray(
				trackTypesResId);
		expander.description = playlist.description;
		expander.author = playlist.author;
		expander.category = playlist.category;
		expander.artwork = playlist.artwork;
		// The result of build is returned as is; onHandleIntent treats null as ERROR_EXPANDING.
		return expander.addTracks(files, titles, descriptions,
				trackTypes).build();
	}
	
	/**
	 * Returns the playlist only when the file opened, was neither cancelled nor failed, and is
	 * fresh enough; otherwise it returns null after setting STALE, NOT_FOUND or ERROR_LOADING, or
	 * leaves LOADING when the open was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before open, so time spent opening does not add to the age.
				long start = System.currentTimeMillis();
				loader.open(this, filename);
				boolean okToRead = !loader.isCancelled()
						&& !loader.hasFailed();
				// Example: start 10,000,000 and timestamp 9,000,000 give an age of 1,000,000 ms,
				// under the one-day default, so the file is read; a timestamp later than start
				// gives a negative age, which counts as stale.
				long playlistAge = start - loader.timestamp;
				// A max age of NO_MAX_AGE or less disables the staleness check.
				if (okToRead
						&& maxAgeMs > NO_MAX_AGE
						&& (playlistAge < 0
						|| playlistAge > maxAgeMs)) {
					setStatus(PlaylistStatus.STALE);
				} else if (okToRead) {
					Playlist playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist here, before onHandleIntent checks for
					// cancellation or broadcasts.
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass; a missing file reports
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	/**
	 * Updates memory first, then persists, so the static status helpers see the change once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS, status);
	}
	
	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences =
				getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes before returning, unlike apply; its boolean result is ignored.
				editor.commit();
			}
		}
	}
	
	private void broadcastSaved(String filename) {
		Intent toBroadcast = new Intent();
		toBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		toBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		toBroadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(toBroadcast);
	}
	
	/**
	 * Builds an explicit load intent with NO_MAX_AGE, so the saved playlist is read whatever its
	 * age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588861419_8c24b585ed_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, NO_MAX_AGE);
		return intent;
	}
}
