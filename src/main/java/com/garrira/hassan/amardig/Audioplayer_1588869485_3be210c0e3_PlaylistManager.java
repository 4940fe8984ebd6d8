/*
 * Runs playlist work on a background IntentService: it loads a playlist file, expands the loaded
 * playlist with tracks from resource string arrays, and saves it. Callers start it with action
 * intents (createLoadIntent builds a load one) and get results back as local broadcasts that carry
 * a status, a filename and a playlist id. Each step's status goes through setStatus into both
 * m_status and private shared preferences, so the static helpers such as isLoading can read it
 * without the service instance. The last loaded or expanded playlist is kept in the static
 * s_loadedPlaylist, and both expand and save read it, so a load or setLoadedPlaylist must come
 * first. A cancel is caught in onStartCommand on the main thread, which sets volatile flags that
 * the worker thread checks.
 */
package com.garrira.hassan.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is responsible for loading, saving, and expanding playlists. It communicates with the
 * activity referencing it through intents and broadcasts.
 */
public class Audioplayer_1588869485_3be210c0e3_PlaylistManager extends IntentService
{
    /**
     * the actions and broadcasts of this service are prefixed w/ this string
     * @return the prefix, including the trailing dot
     */
    public static String getKeyPrefix()
    {
        // Gives the action string followed by '.', which is also the start of every ACTION_ and
        // BROADCAST_ constant below, since each is built as ACTION plus a dotted suffix.
        return Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION + '.';
    }

    /**
     * @param context context
     * @param filename file name or path of playlist to load
     * @return intent that loads the playlist regardless of its age
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION_LOAD,
            null,
            context,
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.class );

        intent.putExtra(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME,
            filename );

        // A max age of 0 turns off the staleness check, because loadPlaylist only applies the
        // check when the value is positive. A load intent without this extra gets
        // DEFAULT_MAX_AGE_MILLISECS instead.
        intent.putExtra(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L );

        return intent;
    }

    /**
     * @param context context
     * @return current saved status, or UNKNOWN if not set
     */
    static PlaylistStatus readStatus( ContextWrapper context )
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Opens the same preferences file that saveStatus writes, so a status set by the service
        // can be read here through any context of the app.
        SharedPreferences prefs = context.getSharedPreferences( SHARED_PREFS_NAME, MODE_PRIVATE );

        // UNKNOWN stays the result when the key was never written. The stored value is a
        // PlaylistStatus name, as saveStatus writes it.
        if (( prefs != null ) && ( prefs.contains( SHARED_PREFS_STATUS_KEY )))
            status = PlaylistStatus.valueOf(
                prefs.getString( SHARED_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name() ));

        return status;
    }

    static Playlist getLoadedPlaylist()
    {
        return Audioplayer_1588869485_3be210c0e3_PlaylistManager.s_loadedPlaylist;
    }

    /**
     * Lets a caller supply the playlist that a later ACTION_EXPAND or ACTION_SAVE works on,
     * without running a load first.
     */
    static void setLoadedPlaylist( Playlist playlist )
    {
        Audioplayer_1588869485_3be210c0e3_PlaylistManager.s_loadedPlaylist = playlist;
    }

    /**
     * @param context context
     * @return true if playlist is loading or expanding
     */
    static boolean isLoading( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        return (( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ));
    }

    /**
     * @param context context
     * @return true if playlist is expanding
     */
    static boolean isExpanding( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        return ( status == PlaylistStatus.EXPANDING );
    }

    /**
     * @param context context
     * @return true if playlist is saving or expanding
     */
    static boolean isSavingOrExpanding( ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        // EXPANDING counts here alongside SAVING; an expand with EXTRA_SAVE_AFTER_EXPANDING goes
        // on to call savePlaylist, which sets SAVING.
        return (( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ));
    }

    private static final String ACTION = "com.example.amardig.Audioplayer_1588869485_3be210c0e3.PlaylistManager";

    public static final String ACTION_LOAD = ACTION + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION + ".action.EXPAND";
    public static final String ACTION_SAVE = ACTION + ".action.SAVE";
    public static final String ACTION_CANCEL = ACTION + ".action.CANCEL";

    private static final String BROADCAST = ACTION + ".broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST + ".ERROR";

    private static final String EXTRA = "com.example.amardig.PlaylistManager.extra";

    public static final String EXTRA_FILENAME = EXTRA + ".FILENAME";
    public static final String EXTRA_STATUS = EXTRA + ".STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + ".MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + ".TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + ".SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA + ".PLAYLIST_ID";

    /**
     * The preferences file is named by the action string, so readStatus and saveStatus share one
     * file.
     */
    private static final String SHARED_PREFS_NAME = Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION;
    private static final String SHARED_PREFS_STATUS_KEY = "STATUS";

    /**
     * Used when a load intent has no EXTRA_MAX_AGE_MILLISECS extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS =
        DateUtils.DAY_IN_MILLIS;

    /**
     * Static so it outlives the service instance, which an IntentService stops once its queue is
     * empty, while later expand and save intents still need the playlist.
     */
    private static Playlist s_loadedPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and read these fields
     * while onHandleIntent assigns them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader m_loader;
    private volatile Playlist.PlaylistExpander m_expander;
    private android.support.v4.content.LocalBroadcastManager m_broadcastManager;
    private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;
    /**
     * Set by ACTION_CANCEL. The load branch checks it after loading, and the expand branch checks
     * it before expanding.
     */
    private volatile boolean m_cancelled;


    public Audioplayer_1588869485_3be210c0e3_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super( Audioplayer_1588869485_3be210c0e3_PlaylistManager.class.getSimpleName() );
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Local broadcasts reach only receivers registered in this app's process.
        m_broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance( this );
    }


    /**
     * The loader is not cancelled while the status is SAVING, because savePlaylist then holds its
     * writer in m_loader.
     */
    @Override
    public void onDestroy()
    {
        // cancel loading
        if (( m_status != PlaylistStatus.SAVING ) && ( m_loader != null ) &&
            ( m_loader.isPending() || m_loader.isRunning() ))
        {
            m_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // cancel expanding
        if ( m_expander != null )
        {
            if ( m_expander.isPending() || m_expander.isRunning() )
                m_expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * @param intent intent
     * @param flags flags
     * @param startId start ID
     * @return result, as per parent class
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        // Runs on the main thread, so a cancel takes effect while the worker is still inside
        // onHandleIntent. The cancel intent is still passed to super and queued, and
        // onHandleIntent does nothing with it.
        if (( intent != null ) && ACTION_CANCEL.equals( intent.getAction()))
        {
            // set canceled flag, and stop fetching and/or expanding
            m_cancelled = true;

            if ( m_loader != null )
                m_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if ( m_expander != null )
                m_expander.cancel();

            // Asks the service to stop, which leads to onDestroy.
            stopSelf();
        }

        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * @param intent where action and extras etc are stored
     */
    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent != null )
        {
            String action = intent.getAction();
            Intent broadcast;

            // load
            if ( Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION_LOAD.equals( action ))
            {
                // LOADING is stored first so isLoading reports true for the whole load;
                // loadPlaylist then replaces it with FRESH, STALE, NOT_FOUND or ERROR_LOADING.
                setStatus( PlaylistStatus.LOADING );

                String filename = intent.getStringExtra( Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME );
                long maxAgeMillisecs = intent.getLongExtra( Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS );// 1 day
                Playlist playlist = null;
                boolean cancelled;


                    // A null or empty filename ends the load with ERROR_LOADING; broadcastError
                    // adds the filename extra only when it is not null.
                    if (( filename == null ) || "".equals( filename ))
                    {
                        setStatus( PlaylistStatus.ERROR_LOADING );

                        broadcastError(
                            filename,
                            null
                              );
                        return;
                    }

                    else
                    {
                        playlist = this.loadPlaylist( filename, maxAgeMillisecs );
                    }


                // Cancellation is checked after loadPlaylist returns, so a cancel takes priority
                // even over a playlist that was read. An m_expander left over from an earlier
                // expand in this instance is checked as well.
                cancelled = ( m_cancelled || ( m_loader != null ) && m_loader.isCancelled() ||
                    ( m_expander != null ) && m_expander.isCancelled()
                 );

                if ( cancelled )
                {
                    setStatus( PlaylistStatus.CANCELLED_LOADING );

                    broadcastError(
                        filename,
                        null
                    );
                }

                else if ( playlist != null )
                {
                    broadcast = new Intent();
                    broadcast.setAction(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory( Intent.CATEGORY_DEFAULT );

                    // Stored before the broadcast is sent, so a receiver that calls
                    // getLoadedPlaylist sees the new playlist.
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.s_loadedPlaylist = playlist;

                    broadcast.putExtra(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME,
                        filename );

                    broadcast.putExtra(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_PLAYLIST_ID,
                        playlist.id );

                    m_broadcastManager.sendBroadcast( broadcast );
                }

                else
                {
                    broadcast = new Intent();

                    broadcast.setAction(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED );

                    broadcast.addCategory( Intent.CATEGORY_DEFAULT );

                    // This status comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_STATUS,
                        m_status.name() );

                    broadcast.putExtra(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME,
                        filename );

                    m_broadcastManager.sendBroadcast( broadcast );
                }
            }

            // expand
            else if ( Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION_EXPAND.equals( action ))
            {
                // EXPANDING is stored first, so both isLoading and isExpanding report true during
                // the expand.
                setStatus( PlaylistStatus.EXPANDING );

                Playlist playlist = null;
                Playlist basePlaylist =
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.s_loadedPlaylist;

                String sourcePlaylistID = null;
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                String filename;
                boolean saveAfterExpanding = false;

                // Expanding needs a playlist from an earlier load or from setLoadedPlaylist;
                // without one, the error broadcast carries neither a filename nor a playlist id.
                if ( basePlaylist == null )
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );

                    broadcastError(
                        null, null );
                    return;
                }

                sourcePlaylistID = basePlaylist.id;

                // Each resource id falls back to 0 when its extra is missing.
                filesResId = intent.getIntExtra(
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILES_RES_ID, 0 );

                titlesResId = intent.getIntExtra(
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_TITLES_RES_ID, 0 );

                descriptionsResId = intent.getIntExtra(
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0 );

                trackTypesResId = intent.getIntExtra(
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0 );

                filename = intent.getStringExtra(
                    Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME );

                // The save needs the flag set and a filename that is not the empty string. A null
                // filename passes this check, and savePlaylist then ends with ERROR_SAVING.
                if ( !"".equals( filename ) &&
                    intent.getBooleanExtra(
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                        false ))
                {
                    saveAfterExpanding = true;
                }

                // Only the cancel flag is checked before expanding; a cancel that arrives during
                // the expand is caught by the expander check further down.
                if ( m_cancelled )
                {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );

                    broadcastError(
                        null, sourcePlaylistID );
                    return;
                }

                else
                {
                    Resources res = this.getResources();

                    if ( res != null )
                    {
                        // Replaces any earlier expander, so the cancel calls in onStartCommand and
                        // onDestroy act on this one.
                        m_expander = new Playlist.PlaylistExpander(
                            basePlaylist.id, basePlaylist.title );

                        if ( m_expander != null )
                        {
                            String[] files = res.getStringArray( filesResId );
                            String[] titles = res.getStringArray( titlesResId );
                            String[] descriptions = res.getStringArray( descriptionsResId );
                            String[] trackTypes = res.getStringArray( trackTypesResId );

                            m_expander.author = basePlaylist.author;
                            m_expander.category = basePlaylist.category;
                            m_expander.description = basePlaylist.description;
                            m_expander.artwork = basePlaylist.artwork;

                            // The expander takes the base playlist's id, title, author, category,
                            // description and artwork, so the expanded playlist keeps the source
                            // id, and the four resource arrays supply the added tracks.
                            playlist = m_expander.addTracks(
                                files, titles, descriptions, trackTypes ).build();
                        }
                    }
                }

                // Checked after build, so a cancel that arrives during addTracks discards the
                // built playlist.
                if (( m_expander != null ) && m_expander.isCancelled())
                {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );

                    broadcastError(
                    null,
                    sourcePlaylistID );
                }

                else if ( playlist != null )
                {
                    setStatus( PlaylistStatus.EXPANDED );
                    // This is notified with the expanded playlist, before s_loadedPlaylist is
                    // replaced.
                    AudioService.onPlaylistExpanded( playlist );

                        broadcast = new Intent();

                        broadcast.setAction(
                            Audioplayer_1588869485_3be210c0e3_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED );

                        broadcast.addCategory( Intent.CATEGORY_DEFAULT );

                        // Replaced before the broadcast is sent, so receivers see the expanded
                        // playlist. The save below also uses this playlist.
                        Audioplayer_1588869485_3be210c0e3_PlaylistManager.s_loadedPlaylist = playlist;

                        broadcast.putExtra(
                            Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_PLAYLIST_ID,
                            playlist.id );

                        m_broadcastManager.sendBroadcast( broadcast );

                    // if saving after expanding
                    if ( saveAfterExpanding )
                        this.savePlaylist( playlist, filename );
                }

                else
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );

                    broadcastError(
                        null,
                        sourcePlaylistID );
                }
            }

            // save
            else if ( Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION_SAVE.equals( action ))
            {
                // SAVING is stored before the save starts; savePlaylist sets it again only when
                // its inputs are usable.
                setStatus( PlaylistStatus.SAVING );

                // Saves whatever s_loadedPlaylist holds. A null playlist ends in ERROR_SAVING.
                Playlist playlist = Audioplayer_1588869485_3be210c0e3_PlaylistManager.s_loadedPlaylist;
                String filename = intent.getStringExtra( Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME );
                this.savePlaylist( playlist, filename );
            }

            // cancelling is handled in onStartCommand
            else if ( Audioplayer_1588869485_3be210c0e3_PlaylistManager.ACTION_CANCEL.equals( action ))
            {

            }
        }
    }


    /**
     * @param filename filename
     * @param maxAgeMillisecs max age of stored playlist. if not positive,
     * ignored
     * @return the loaded playlist, or null if it was not loaded or is stale
     */
    private Playlist loadPlaylist( String filename, long maxAgeMillisecs )
    {
        Playlist playlist = null;

        // A new loader is made for each call and kept in m_loader, so onStartCommand and onDestroy
        // can cancel it while open is running.
        m_loader = new Playlist.PlaylistLoader();

        if ( m_loader != null )
        {
            try
            {
                // The time is taken before open, so the age is measured from when this load
                // started.
                long lastLoadedMillisecs = System.currentTimeMillis();

                m_loader.open( this, filename );

                // if cancelled or failed while loading, return null; a failure sets ERROR_LOADING
                if ( m_loader.hasFailed() )
                    setStatus( PlaylistStatus.ERROR_LOADING );
                // A cancelled or failed open returns null before any staleness check or read.
                if ( m_loader.isCancelled() || m_loader.hasFailed() )
                    return null;

                long age = ( lastLoadedMillisecs - m_loader.timestamp );

                // For example, with the default of one day (86,400,000 ms), a stored timestamp 25
                // hours before the start gives an age of 90,000,000 ms, so the result is STALE; a
                // timestamp later than the start gives a negative age and is STALE as well.
                if (( maxAgeMillisecs > 0 ) && (( age < 0 ) || ( age > maxAgeMillisecs )))
                {
                    setStatus( PlaylistStatus.STALE );
                    return null;
                }

                // Reached only after the checks above, so a stale, failed or cancelled file is not
                // read.
                playlist = m_loader.read( this );
                setStatus( PlaylistStatus.FRESH );
                // AudioService is told before onHandleIntent sends the loaded broadcast.
                AudioService.onPlaylistLoaded( playlist );
            }

            catch ( FileNotFoundException e )
            {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to tell a missing file apart from other read errors.
                setStatus( PlaylistStatus.NOT_FOUND );
            }

            catch ( IOException e )
            {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * @param playlist playlist to save
     * @param filename file name or path to save to
     */
    private void savePlaylist( Playlist playlist, String filename )
    {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
        if (( playlist != null ) && ( filename != null ) && !"".equals( filename ))
        {
            setStatus( PlaylistStatus.SAVING );
            // The writer replaces any loader in m_loader. onDestroy does not cancel it while
            // the status is SAVING.
            m_loader = new Playlist.PlaylistLoader( playlist );

            if ( m_loader == null )
                return;

            try
            {
                // Any IOException from the save skips SAVED and the saved broadcast and falls
                // through to the error path.
                m_loader.save(
                    this,
                    filename
                 );

                setStatus( PlaylistStatus.SAVED );
                broadcastPlaylistSaved( filename );
                // Returning here keeps the error status and broadcast below from running after a
                // good save.
                return;
            }

            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }

        // Reached after invalid input or a failed save.
        setStatus( PlaylistStatus.ERROR_SAVING );

        broadcastError(
            filename,
            null
        );
    }


    /**
     * @param status status
     */
    private void setStatus( PlaylistStatus status )
    {
        // The field is set first; broadcastError reads m_status for EXTRA_STATUS, so setStatus
        // must come before each broadcastError call.
        m_status = status;

        saveStatus(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.SHARED_PREFS_STATUS_KEY,
            status );
    }

    /**
     * @param filename filename
     * @param playlistID playlist ID
     */
    private void broadcastError(
        String filename, String playlistID )
    {
        Intent broadcast = new Intent();

        broadcast.setAction(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.BROADCAST_ERROR );

        broadcast.addCategory( Intent.CATEGORY_DEFAULT );

        // Every error broadcast carries the current status, such as CANCELLED_LOADING or
        // ERROR_EXPANDING, so receivers can tell the failures apart.
        broadcast.putExtra(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_STATUS,
            m_status.name() );

        if ( filename != null )
        {
            broadcast.putExtra(
                Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME, filename );
        }

        if ( playlistID != null )
        {
            broadcast.putExtra(
                Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_PLAYLIST_ID,
                playlistID
            );
        }

        m_broadcastManager.sendBroadcast( broadcast );
    }

    /**
     * @param filename filename
     */
    private void broadcastPlaylistSaved( String filename )
    {
        Intent broadcast = new Intent();

        broadcast.setAction(
            Audioplayer_1588869485_3be210c0e3_PlaylistManager.BROADCAST_PLAYLIST_SAVED );

        broadcast.addCategory( Intent.CATEGORY_DEFAULT );

        broadcast.putExtra( Audioplayer_1588869485_3be210c0e3_PlaylistManager.EXTRA_FILENAME, filename );

        m_broadcastManager.sendBroadcast( broadcast );
    }

    /**
     * @param key key
     * @param status status
     */
    private void saveStatus( String key, PlaylistStatus status )
    {
        SharedPreferences prefs =
            this.getSharedPreferences( Audioplayer_1588869485_3be210c0e3_PlaylistManager.SHARED_PREFS_NAME, MODE_PRIVATE );

        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();

            if ( editor != null )
            {
                editor.putString( key, status.name() );
                // commit writes synchronously on the worker thread, so the new value is already
                // stored when setStatus returns, and readStatus in another component reads it.
                editor.commit();
            }
        }
    }
}
