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
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Audioplayer_1588868298_e77e457066_PlaylistManager extends IntentService { 

    /**
     * Action strings are matched with equals in onHandleIntent and onStartCommand, so senders must
     * build them from this prefix exactly. getActionPrefix exposes it.
     */
    private static final String ACTION_BASE = "com.example.player.Audioplayer_1588868298_e77e457066.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    private static final String EXTRA_BASE = "com.example.player.PlaylistManager.extra.";
    static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";

    // Keys for shared preferences
    private static final String STATUS = "STATUS";

    // Name for shared preferences
    private static final String SHARED_PREFS_NAME = "com.example.player.Audioplayer_1588868298_e77e457066.PlaylistManager";

    /** Default maximum age of a loaded playlist */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L; // 24 hours (in milliseconds)
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";

    /** For broadcasting playlist load actions */
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    /** For broadcasting save playlist action */
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE
            + "PLAYLIST_SAVED";
    /** For broadcasting playlist expansion actions */
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE
            + "PLAYLIST_EXPANDED";

    /** For broadcasting cancellations and errors */
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";

    /**
     * Set in onCreate, so it is non-null whenever onHandleIntent runs. Local broadcasts reach only
     * receivers in this process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Loader used by the most recent load or save of a playlist.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Expander used by the most recent expansion of a playlist.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Volatile because the worker thread writes it while onDestroy and broadcastError read it. It
     * mirrors the value persisted under STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** True once a cancel request has been received */
    private volatile boolean cancelled;

    /**
     * The currently loaded playlist
     * 
     * Static for one copy per process.
     */
    private static Playlist currentPlaylist;

    /**
     * The name is given to the IntentService worker thread.
     */
    public Audioplayer_1588868298_e77e457066_PlaylistManager() {
        super("Audioplayer_1588868298_e77e457066_PlaylistManager");
    }

    /**
     * Generates and returns an intent that starts the PlaylistManager service
     * and makes it load a playlist in its background thread.
     * 
     * @param filename
     *            The name of the file containing the stored playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component means only this service receives the intent.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588868298_e77e457066_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns the age check off, because loadPlaylist checks age only when it is positive. The
        // 24-hour default applies only to intents that omit this extra.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist from a file and returns it.
     * 
     * @param filename
     * @param maxAgeMillisecs Max age of the loaded playlist (current timestamp
     *      minus the timestamp of when the playlist was last saved) before it is
     *      considered too stale to load. Not checked unless positive.
     * @return The loaded playlist, or null if no playlist was successfully loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Assigned before reading so that a cancel arriving from onStartCommand or onDestroy
        // targets this load.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
            	// Load the playlist metadata and check age
            	long now = System.currentTimeMillis();
            	loader.open(this, filename);
            	// On a cancelled header this returns null and leaves the status unchanged,
            	// still LOADING. A failed header sets ERROR_LOADING.
            	if (!loader.isCancelled() && !loader.hasFailed()) {
            		long age = now - loader.timestamp;
            		// A negative age means the saved timestamp is in the future; it is also
            		// treated as stale. Example: max 86,400,000 ms, saved 25 h ago, age 90,000,000
            		// gives STALE.
            		if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
            			setStatus(PlaylistStatus.STALE);
            			return null;
            		}
            	
            		playlist = loader.read(this);
            		setStatus(PlaylistStatus.FRESH);
            		AudioService.onPlaylistLoaded(playlist);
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
                
        // Null on stale, not found, I/O error, or a cancelled or failed header. The caller tells
        // these apart by the status.
        return playlist;
    }

    /**
     * Returns the currently loaded playlist, or null if there is no current
     * playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     * 
     * Use this method to set the playlist after editing or creating a new one.
     * Do not use this to set the playlist after loading, since the service
     * already sets it after loading.
     * 
     * @param playlist
     *            The playlist to set as the current playlist. Ok to pass in
     *            null to set no current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Reads the last saved status
     * 
     * @param context
     * @return The last saved status. Never null.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN; // Default
    	final SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    	if (settings != null && settings.contains(STATUS)) {
    		String statusString = settings.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// current PlaylistStatus constant.
			status = PlaylistStatus.valueOf(statusString);
		}
    	return status;
    }
    
    /**
     * Returns a string containing the constant prefix for the actions used in
     * this class, so that users of this class don't need to hard-code it.
     */
    public static String getActionPrefix() {
    	return ACTION_BASE;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The literal must equal the STATUS key that readStatus looks up.
        saveStatus(STATUS, status);
    }

    /**
     * Broadcasts a message containing the name of the file that the service
     * saved the given playlist's data to.
     * 
     * @param filename The name of the file that the service saved the playlist to.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * Saves the current status.
     */
    private void saveStatus(String preferenceKey, PlaylistStatus status) {
    	final SharedPreferences settings = this.getSharedPreferences(SHARED_PREFS_NAME,
    			Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
            	editor.putString(preferenceKey, status.name());
            	// commit writes synchronously, so readStatus from another component sees the new
            	// value as soon as this returns.
            	editor.commit();
        	}
    	}
    }

    /**
     * Broadcasts a message containing an error status and, where known, the
     * name of the playlist's file and the playlist's id.
     * 
     * @param filename The name of the playlist's file, or null.
     * @param playlistId The playlist's id, or null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status was set last, so every caller calls setStatus before this.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * @param context
     * @return True iff the status saved for the given context is 'expanding'
     * playlist
     */
    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context
     * @return True iff the status saved for the given context is either of
     * 'loading' or 'expanding' playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context
     * @return True iff the status saved for the given context is either of
     * 'saving' or 'expanding' playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress is left to finish writing its file. Loads and expansions are
    	// cancelled.
    	if (loader != null && (status != PlaylistStatus.SAVING)) {
    		if (loader.isPending() || loader.isRunning()) { // If loading playlist, cancel it
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}
    	if (expander != null) {
        	if (expander.isPending() || expander.isRunning()) { // If expanding playlist, cancel it
        		expander.cancel();
        	}
    	}
    	super.onDestroy();
    }

    /**
     * Handles load, expand and save requests on the worker thread.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService delivers intents one at a time on a single worker thread, so load,
            // expand and save never overlap.
            if (ACTION_LOAD.equals(action)) {
            	// Indicate that we're now loading the playlist
            	setStatus(PlaylistStatus.LOADING);
            	
            	// Get the args and load the playlist
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to 24 hours, but createLoadIntent always supplies 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                	return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loading because cancellation arrives on the main thread while the
                // load runs. cancelled is only set just before stopSelf, so it stays true until
                // this instance is destroyed.
                if (cancelled
                		|| (loader != null && loader.isCancelled())
                		|| (expander != null && expander.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
                	return;
                }
            	// Receivers read the reason (STALE, NOT_FOUND or ERROR_LOADING) from
            	// EXTRA_STATUS.
            	if (playlist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
            		return;
            	}
            	
            	// Success: Store playlist and broadcast results
            	if (playlist != null) {
            		Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assigned before sending so receivers calling getCurrentPlaylist see the new
                    // playlist.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// Expansion works on whatever playlist is current when this intent is handled, so
            	// a load or setCurrentPlaylist must come first.
            	Playlist inputPlaylist = currentPlaylist;
            	if (inputPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	Playlist expandedPlaylist = null;
            	String playlistId = inputPlaylist.id;
                // All four ids are needed. A missing extra gives 0, which getStringArray rejects
                // with Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename disables saving. A null filename with the flag set
                // reaches savePlaylist, which reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return;
                } else {
	                if (inputPlaylist != null) {
	                	Resources resources = getResources();
	                	if (resources != null) {
		                	expander = new Playlist.PlaylistExpander(inputPlaylist.id,
		    		        		inputPlaylist.title);
		                	if (expander != null) {
		                		expander.description = inputPlaylist.description;
		                		expander.category = inputPlaylist.category;
		                		expander.author = inputPlaylist.author;
		                		expander.artwork = inputPlaylist.artwork;
		    		            expandedPlaylist = expander
		    		        			.addTracks(resources.getStringArray(filesResId),
		    		        					resources.getStringArray(titlesResId),
		    		        					resources.getStringArray(descriptionsResId),
		    		        					resources.getStringArray(trackTypesResId))
		    		        			.build();
		                	}
	                	}
	                }
                }

                // expander.cancel may be called from the main thread during build, so this is
                // checked after expansion returns.
                if (expander != null && expander.isCancelled()) {
                	// Session was cancelled while we were expanding the playlist
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return;
                }

                if (expandedPlaylist != null) {
                	setStatus(PlaylistStatus.EXPANDED);
                	
                	AudioService.onPlaylistExpanded(expandedPlaylist);
               	
	                // Success: Store playlist and broadcast results
	                if (expandedPlaylist != null) {
	                	// Assign newly expanded playlist to currentPlaylist
	                	Intent broadcast = new Intent();
	                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                    // Replaced before the broadcast and before any save, so both see the
	                    // expanded playlist.
	                    currentPlaylist = expandedPlaylist;
	                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                    broadcastManager.sendBroadcast(broadcast);
	                }

	                // The status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING,
	                // after the EXPANDED broadcast has gone out.
	                if (saveAfterExpanding) {
                		savePlaylist(expandedPlaylist, filename);
                	}
                } else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the playlist current when this intent is handled, not when it was sent. A
                // null current playlist gives ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Do nothing. These are handled in onStartCommand
            }
        }
    }

	/**
	 * Saves a playlist to a file
	 * 
	 * @param playlist The playlist to save
	 * @param filename The filename to use when saving the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Each failure path sets ERROR_SAVING before broadcasting, so the error intent carries
		// that status.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Replacing the loader makes a later cancel or onDestroy see this save. onDestroy skips it
		// while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
    
    /**
     * This intent service's cancel method. Giving this intent service a
     * ACTION_CANCEL intent will cause it to stop whatever it's doing and then
     * exit.
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker is busy. The cancel intent is still queued and reaches
		// onHandleIntent, which ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) { // If loading playlist, cancel it
            	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
			if (expander != null) {
        		expander.cancel();
        	}

            // stopSelf() with no id stops the service whatever start ids are pending. onDestroy
            // then cancels any running load or expansion.
            stopSelf();
        }
		return super.onStartCommand(intent, flags, startId);
	}
}
