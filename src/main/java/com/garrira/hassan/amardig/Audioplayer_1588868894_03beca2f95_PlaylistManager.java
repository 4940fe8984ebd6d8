package com.garrira.hassan.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * acted on in onStartCommand instead. Status is kept both in a field and in private shared
 * preferences, so the static queries work even when the service is not running.
 */
public class Audioplayer_1588868894_03beca2f95_PlaylistManager extends IntentService {
        
	// Cache reference to loaded playlist
	private static Playlist cachedPlaylist;
	
	// Android local broadcast manager
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	// Playlist loader (also used for saving)
	private volatile Playlist.PlaylistLoader loader;

	// Playlist expander
	private volatile Playlist.PlaylistExpander expander;
	
	// Set once a cancel request has been received
	private volatile boolean cancelled;


	// Playlist manager status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	

	public Audioplayer_1588868894_03beca2f95_PlaylistManager() {
		// Name given to the IntentService worker thread.
		super("Audioplayer_1588868894_03beca2f95_PlaylistManager");
	}

    /**
     * Create an Intent that loads the playlist file the name of which is given, regardless of its age.
     *
     * @param context A Context object
     * @param filename the name of the playlist file to load the playlist from
     * @return an Intent to load the named playlist
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.action.LOAD", null, context, Audioplayer_1588868894_03beca2f95_PlaylistManager.class);
        intent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the age check in loadPlaylist. If this extra is omitted,
        // onHandleIntent uses a one-day default instead.
        intent.putExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Load playlist from a playlist file, optionally only if file hasn't changed more than specified number of milliseconds ago
     *
     * @param filename the name of the playlist file to load the playlist from
     * @param maxAgeMillis maximum age in milliseconds that the playlist is to be considered non-stale - if not positive then return the playlist regardless of its age
     *
     * @return the playlist object if successful, otherwise null
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        // Kept in a field so onStartCommand and onDestroy can cancel it while it runs.
        loader = new Playlist.PlaylistLoader();
        if(loader == null) return null;
        Playlist playlist = null;
        try {
            // Age is measured from this moment. Example: with maxAgeMillis 86400000 and a
            // timestamp 7200000 ms earlier, age is 7200000 and the playlist counts as fresh.
            final long now = System.currentTimeMillis(); // milliseconds
            loader.open(this, filename);
            // A cancelled or failed load returns null. A cancel leaves the status unchanged, a
            // failure sets ERROR_LOADING.
            if(!loader.isCancelled() && !loader.hasFailed()) {
                final long age = now - loader.timestamp;
                // A timestamp later than now gives a negative age, which counts as stale unless
                // the age check is turned off.
                if((maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis)) {
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before onHandleIntent checks for cancellation, so
                    // it can hear of a playlist whose load is then reported as cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                } else
                    // playlist too old
                    setStatus(PlaylistStatus.STALE);
            } else if(loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch(FileNotFoundException e) {
            // set error status
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            // set error status
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Prefix shared by the actions and broadcasts of this service
     *
     * @return the prefix
     */
    public static String getActionPrefix() {
        return "com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.";
    }

    /**
     * Cache reference to loaded playlist for fast access
     *
     * @param playlist loaded playlist
     */
    static void setPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    /**
     * Save playlist to specified file name
     *
     * @param playlist playlist to be saved
     * @param filename name of the file to save the playlist to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, a null file name or an empty file name gives ERROR_SAVING. A null file
        // name is simply left out of the error broadcast.
        if((playlist == null) || (filename == null || "".equals(filename))) {
            // set error status
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // While the status is SAVING, onDestroy does not cancel the loader.
        setStatus(PlaylistStatus.SAVING);

        // This replaces the loader field, so a CANCEL arriving now targets the saving loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if(loader == null) return;

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // broadcast playlist save notification
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            // set error status
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Broadcast error status
     *
     * @param filename filename of playlist if applicable
     * @param playlistId playlist Id if applicable
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reads the status field, so setStatus must run before any error broadcast.
        broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null) broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast playlist saved notification
     *
     * @param filename filename of saved playlist
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Get status of playlist loading, saving and expansion.  May be called before this service is created.
     *
     * @return Status enum
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Same file and key that saveStatus writes to, so callers can read the status without a
        // running service.
        final SharedPreferences prefs = context.getSharedPreferences("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager", Context.MODE_PRIVATE);
        if((prefs != null) && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name is no longer a constant.
            // Renaming a PlaylistStatus constant breaks values already stored.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Store playlist manager status in private shared preferences under predetermined key
     *
     * @param newStatus new status to be saved
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field serves this instance's broadcasts and onDestroy; the stored copy serves the
        // static queries.
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Store playlist manager status in private shared preferences under given key
     *
     * @param key key to store preference under
     * @param newStatus new status to be saved
     */
    private void saveStatus(final String key, PlaylistStatus newStatus) {
        final SharedPreferences prefs = getSharedPreferences("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so once setStatus returns, getStatus already sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Return cached reference to loaded playlist
     * @return playlist
     */
    static Playlist getPlaylist() {
        return cachedPlaylist;
    }

    /**
     * Is playlist expander running?
     *
     * @param context Context from which to get playlist status
     * @return true if playlist is in expanding state
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the stored status. If the process died mid-operation, that status can remain from
        // an earlier run.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Is a playlist currently being loaded or expanded?
     *
     * @param context Context from which to get playlist status
     * @return true if playlist is loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus current = getStatus(context);
        return (current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING);
    }

    /**
    * Is playlist currently being saved or expanded?
    *
    * @param context Context from which to get playlist status
    * @return true if playlist is saving or expanding
    */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus current = getStatus(context);
        return (current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast methods depend on this, so they can only run after onCreate.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// cancel running loads, unless a playlist is being saved
		if(status != PlaylistStatus.SAVING) {
            if((loader != null) && (loader.isRunning() || loader.isPending()))
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
		// cancel running expansions
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// onHandleIntent may be called with a null intent; it is ignored here.
		if(intent == null) return;
		final String action = intent.getAction();
		if("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.action.LOAD".equals(action)) {
			// set status
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
			// default maximum age is one day
			final long maxAgeMillis = intent.getLongExtra("com.example.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if(filename == null || "".equals(filename)) {
                // set error status
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
		    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Cancellation takes precedence, even when a playlist was loaded. The volatile fields
			// make the main thread's cancel visible here.
			if(cancelled || (loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				// loading was cancelled
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if(playlist != null) {
                // broadcast loaded signal
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The cache is set before broadcasting, so a receiver calling getPlaylist sees
                // this playlist.
                cachedPlaylist = playlist;
                broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
                broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
			} else {
                // broadcast not loaded signal with the current status
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status is whatever loadPlaylist left behind, such as STALE, NOT_FOUND or
                // ERROR_LOADING.
                broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.action.EXPAND".equals(action)) {
			// set status
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND works on the cached playlist, so a load or setPlaylist must come first.
			final Playlist playlist = cachedPlaylist;
			if(playlist == null) {
				// set error status
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
            // The id is captured now because the expansion replaces cachedPlaylist.
            final String playlistId = playlist.id;
            Playlist expanded = null; // new expanded Playlist
            boolean saveAfterExpanding = false;
			// All four resource ids are needed. An omitted extra leaves 0, which getStringArray
			// rejects with Resources.NotFoundException.
			final int filesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
			final int titlesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
			final int descriptionsResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			final int trackTypesResId = intent.getIntExtra("com.example.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			final String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
			// A null file name passes this test ("".equals(null) is false). The save then fails in
			// savePlaylist with ERROR_SAVING.
			if (!"".equals(filename) && intent.getBooleanExtra("com.example.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
				saveAfterExpanding = true;
			}
			// Only a cancel that arrived before expansion starts is caught here. A cancel during
			// expansion is caught after it.
			if(cancelled) {
				// expansion was cancelled before it started
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
                final Resources resources = getResources();
				if(resources != null) {
                    // Assigned to the field before expand so CANCEL or onDestroy can stop it while
                    // it runs.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if(expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.artwork = playlist.artwork;
                        expander.category = playlist.category;
                        expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancelled expansion discards its result, even if addTracks returned a playlist.
            if (expander != null && expander.isCancelled()) {
				// expansion was cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if(expanded != null) {
				// set status
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist. The cache is replaced just below.
				AudioService.onPlaylistExpanded(expanded);
				// broadcast expanded Playlist if available
                if (expanded != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    cachedPlaylist = expanded;
                    broadcastIntent.putExtra("com.example.amardig.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
				// Saving follows the EXPANDED broadcast, so the status then moves on to SAVING and
				// then SAVED or ERROR_SAVING.
				if(saveAfterExpanding) {
					// save playlist if specified
					savePlaylist(expanded, filename);
				}
			} else {
				// set error status
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.action.SAVE".equals(action)) {
			// set status
			setStatus(PlaylistStatus.SAVING);
			// SAVE always writes the cached playlist. An empty cache gives ERROR_SAVING.
			final Playlist playlist = cachedPlaylist;
			final String filename = intent.getStringExtra("com.example.amardig.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filename);
		} else if("com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.action.CANCEL".equals(action)) {
			// nothing to do here; cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// This runs on the main thread while the worker may be busy, so cancellation takes effect
		// at once instead of waiting in the queue. The cancelled flag stays set for the rest of
		// this instance.
		if(intent != null && "com.example.amardig.Audioplayer_1588868894_03beca2f95.PlaylistManager.action.CANCEL".equals(intent.getAction())){
			cancelled = true;
	        // cancel expander and loader
	        if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        if(expander != null) expander.cancel();
	    	// stop service
	        stopSelf();
		}
	    // CANCEL is still queued to onHandleIntent, which ignores it.
	    return super.onStartCommand(intent, flags, startId);
	}
}
