/*
 * Drives the playlist IntentServices end to end under Robolectric: loading from the app's private
 * file, expanding the current playlist from the shipped resource arrays, saving, cancelling, and
 * the status each step leaves in shared preferences. The inner Service helper learns a service's
 * action prefix and extra-name prefix from the intent built by that service's own static load
 * factory. It calls the service's static getters and setters by signature through reflection. It
 * runs an intent by calling onHandleIntent directly and records the local broadcasts sent. The
 * current playlist is static state that the services hand to AudioService.playlist, so each test
 * sets or clears it before running an intent.
 */
package com.garrira.hassan.amardig;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    private static final String FILE = "Audioplayer.playlist";
    /**
     * Prefix of the android.resource URIs that expansion gives the raw tracks, as EXPANDED expects
     * for track1 to track3.
     */
    private static final String RAW = "android.resource://com.garrira.hassan.amardig/raw/";
    /** The start playlist's fields and the shipped arrays' tracks, as describe writes them. */
    private static final String EXPANDED = "Audioplayer|Tones|Me|Test|Three tones|cover.png"
            + "|" + RAW + "track1,First tone,A short low tone,audio/mpeg"
            + "|" + RAW + "track2,Second tone,A short middle tone,audio/mpeg"
            + "|" + RAW + "track3,Third tone,A short high tone,audio/mpeg";

    private final ContextWrapper context = RuntimeEnvironment.getApplication();
    /**
     * Wraps AudioplayerPlaylistManager. The tests mostly call that class's static members directly
     * and use this wrapper to run intents and to build the expand intent.
     */
    private final Service apm = new Service(AudioplayerPlaylistManager.class);

    /**
     * One playlist service, driven through its own static methods (found by their signatures, as
     * their names differ) and the action and extra names its load intent shows.
     */
    private final class Service {
        final Class<? extends IntentService> type;
        /**
         * Text before "action.LOAD" in the load intent's action: a load action "x.action.LOAD"
         * gives "x.". Every other action and broadcast name is built by appending to it.
         */
        final String prefix;
        /**
         * Text before "FILENAME" in the load intent's filename extra key. It is put in front of
         * every other extra name, STATUS included.
         */
        final String extra;

        Service(Class<? extends IntentService> type) {
            this.type = type;
            // The prefixes can only be learned by building a load intent through the service's own
            // factory. Construction therefore needs a static method that takes two arguments and
            // returns an Intent.
            Intent load = load("x");
            prefix = load.getAction().replace("action.LOAD", "");
            // findFirst().get() throws if no extra key ends with FILENAME, and construction fails
            // for such a service.
            extra = load.getExtras().keySet().stream().filter(key -> key.endsWith("FILENAME")).findFirst().get()
                    .replace("FILENAME", "");
        }

        /**
         * Matches on return type and parameter count only, not on parameter types, and invokes the
         * first hit in getDeclaredMethods order. Reflection failures and a missing match both
         * become AssertionErrors.
         */
        Object call(Class<?> returns, Object... args) {
            for (Method method : type.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                        && method.getParameterCount() == args.length) {
                    try {
                        // The receiver is null because only static methods are matched.
                        return method.invoke(null, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            throw new AssertionError(type + " has no static method returning " + returns);
        }

        Intent load(String file) {
            return (Intent) call(Intent.class, context, file);
        }

        /**
         * Builds the expand intent by hand from the learned prefixes. It carries the four resource
         * array ids the tracks come from, the target file, and a flag asking for a save once
         * expansion is done. A successful run therefore broadcasts both PLAYLIST_EXPANDED and
         * PLAYLIST_SAVED.
         */
        Intent expand(String file) {
            return new Intent(prefix + "action.EXPAND")
                    .putExtra(extra + "FILES_RES_ID", R.array.playlist_files)
                    .putExtra(extra + "TITLES_RES_ID", R.array.playlist_titles)
                    .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                    .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                    .putExtra(extra + "FILENAME", file)
                    .putExtra(extra + "SAVE_AFTER_EXPANDING", true);
        }

        /**
         * Static getter of the current playlist, matched as the zero-argument static method
         * returning Playlist.
         */
        Playlist playlist() {
            return (Playlist) call(Playlist.class);
        }

        /**
         * Static setter of the current playlist, matched as a one-argument static method returning
         * void.
         */
        void setPlaylist(Playlist playlist) {
            call(void.class, playlist);
        }

        /**
         * Status reader, matched as the static method taking one argument and returning
         * PlaylistStatus.
         */
        PlaylistStatus status() {
            return (PlaylistStatus) call(PlaylistStatus.class, context);
        }

        /**
         * Hands the intent to a new service as its worker thread would, after a CANCEL if asked,
         * and lists the broadcasts sent: each its name and any status, e.g. "ERROR ERROR_SAVING".
         */
        List<String> run(Intent intent, boolean cancelFirst) throws Exception {
            List<String> sent = new ArrayList<>();
            IntentFilter filter = new IntentFilter();
            // Only these five broadcast names, under this service's prefix, reach the list. A
            // broadcast with any other name would go unrecorded.
            for (String name : asList("PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                    "PLAYLIST_SAVED", "ERROR")) {
                filter.addAction(prefix + "broadcast." + name);
            }
            // An IntentFilter matches only when it contains every category the intent carries, so
            // this lets broadcasts that carry CATEGORY_DEFAULT through.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent broadcast) {
                    // A broadcast without the STATUS extra is listed by name alone, as in
                    // "PLAYLIST_LOADED".
                    String status = broadcast.getStringExtra(extra + "STATUS");
                    sent.add(broadcast.getAction().replace(prefix + "broadcast.", "")
                            + (status == null ? "" : " " + status));
                }
            };
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            // create() runs onCreate but not onStartCommand, so the service's own worker thread
            // never receives the intent. It is handed over below on the test thread instead.
            IntentService service = Robolectric.buildService(type, intent).create().get();
            if (cancelFirst) {
                // The CANCEL intent goes through onStartCommand with start id 1, as a real start
                // would. It reaches the service before the intent handled next.
                service.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
            }
            // Looked up on the concrete type, so each service class must declare onHandleIntent
            // itself.
            type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(service, intent);
            // LocalBroadcastManager's sendBroadcast delivers through the main looper. Idling it
            // before unregistering is what puts the broadcasts in the list.
            shadowOf(Looper.getMainLooper()).idle();
            // Unregistering keeps later runs from adding to this run's list.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            return sent;
        }

        List<String> run(Intent intent) throws Exception {
            return run(intent, false);
        }
    }

    /**
     * Its six fields are the first six parts of EXPANDED, so expansion is expected to leave them
     * as they are.
     */
    private static Playlist start() {
        Playlist playlist = new Playlist("Audioplayer");
        playlist.title = "Tones";
        playlist.author = "Me";
        playlist.category = "Test";
        playlist.description = "Three tones";
        playlist.artwork = "cover.png";
        return playlist;
    }

    /**
     * Joins the playlist fields with "|" and each item's path, title, description and track type
     * with ",". Two playlists give the same text only when the fields and the order of the tracks
     * agree. A null field appears as "null".
     */
    private static String describe(Playlist playlist) {
        StringBuilder text = new StringBuilder(String.join("|", playlist.id, playlist.title, playlist.author,
                playlist.category, playlist.description, playlist.artwork));
        for (AudioItem item : playlist.items) {
            text.append('|').append(String.join(",", item.path, item.title, item.description, item.trackType));
        }
        return text.toString();
    }

    /**
     * Overwrites FILE in the app's private files directory with raw bytes, to plant an unreadable
     * or empty playlist.
     */
    private void writeFile(byte[] content) throws Exception {
        try (FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(content);
        }
    }

    @Test
    public void loadingAMissingFileIsNotFound() throws Exception {
        assertEquals(asList("PLAYLIST_NOT_LOADED NOT_FOUND"), apm.run(AudioplayerPlaylistManager.createLoadIntent(context, FILE)));
        assertEquals(PlaylistStatus.NOT_FOUND, AudioplayerPlaylistManager.readStatus(context));
    }

    @Test
    public void expandSavesAndLoadBringsBackTheSameTracks() throws Exception {
        Playlist start = start();
        AudioplayerPlaylistManager.setCurrentPlaylist(start);
        assertEquals(asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), apm.run(apm.expand(FILE)));
        assertTrue(context.getFileStreamPath(FILE).isFile());
        assertEquals(PlaylistStatus.SAVED, AudioplayerPlaylistManager.readStatus(context));
        assertEquals(EXPANDED, describe(AudioplayerPlaylistManager.getCurrentPlaylist()));
        // The manager must hand AudioService the very same Playlist instance it keeps.
        assertSame(AudioplayerPlaylistManager.getCurrentPlaylist(), AudioService.playlist);

        // Clearing the current playlist first makes the next checks prove that the tracks came
        // back from the file.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        assertEquals(asList("PLAYLIST_LOADED"), apm.run(AudioplayerPlaylistManager.createLoadIntent(context, FILE)));
        // A successful load stores FRESH, not the SAVED left by the expand.
        assertEquals(PlaylistStatus.FRESH, AudioplayerPlaylistManager.readStatus(context));
        assertEquals(EXPANDED, describe(AudioplayerPlaylistManager.getCurrentPlaylist()));
        assertSame(AudioplayerPlaylistManager.getCurrentPlaylist(), AudioService.playlist);
    }

    @Test
    public void aFileOlderThanTheMaxAgeIsStale() throws Exception {
        // Saves through Playlist.PlaylistLoader directly, bypassing the service, so only the load
        // path is under test.
        new Playlist.PlaylistLoader(start()).save(context, FILE);
        // The 30 ms sleep is longer than the 10 ms maximum age set below, so the saved file must
        // count as stale.
        Thread.sleep(30);
        Intent load = AudioplayerPlaylistManager.createLoadIntent(context, FILE)
                .putExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 10L);
        assertEquals(asList("PLAYLIST_NOT_LOADED STALE"), apm.run(load));
    }

    @Test
    public void unreadableAndEmptyFilesAreLoadErrors() throws Exception {
        // The file exists in both cases, so non-playlist text and a zero-byte file must fail as
        // ERROR_LOADING rather than NOT_FOUND.
        writeFile("not a playlist".getBytes("UTF-8"));
        assertEquals(asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), apm.run(AudioplayerPlaylistManager.createLoadIntent(context, FILE)));
        writeFile(new byte[0]);
        assertEquals(asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), apm.run(AudioplayerPlaylistManager.createLoadIntent(context, FILE)));
        assertEquals(PlaylistStatus.ERROR_LOADING, AudioplayerPlaylistManager.readStatus(context));
    }

    @Test
    public void expandAndSaveNeedACurrentPlaylist() throws Exception {
        // With no current playlist, both expand and a bare SAVE fail through the ERROR broadcast
        // rather than a PLAYLIST_NOT_LOADED one.
        AudioplayerPlaylistManager.setCurrentPlaylist(null);
        assertEquals(asList("ERROR ERROR_EXPANDING"), apm.run(apm.expand(FILE)));
        assertEquals(asList("ERROR ERROR_SAVING"), apm.run(new Intent(AudioplayerPlaylistManager.ACTION_SAVE)
                .putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, FILE)));
        assertEquals(PlaylistStatus.ERROR_SAVING, AudioplayerPlaylistManager.readStatus(context));
    }

    @Test
    public void cancelEndsLoadAndExpandAsCancelled() throws Exception {
        // The saved file exists, so the cancelled load below can fail only from the cancel, not as
        // NOT_FOUND.
        new Playlist.PlaylistLoader(start()).save(context, FILE);
        assertEquals(asList("ERROR CANCELLED_LOADING"), apm.run(AudioplayerPlaylistManager.createLoadIntent(context, FILE), true));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, AudioplayerPlaylistManager.readStatus(context));
        Playlist start = start();
        AudioplayerPlaylistManager.setCurrentPlaylist(start);
        assertEquals(asList("ERROR CANCELLED_EXPANDING"), apm.run(apm.expand(FILE), true));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, AudioplayerPlaylistManager.readStatus(context));
        // A cancelled expansion leaves the same current playlist instance in place.
        assertSame(start, AudioplayerPlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void busyChecksFollowTheStoredStatus() {
        // Writes each status straight into the manager's preferences and records readStatus
        // followed by isLoading, isSaving and isExpanding run together. Per the expected list,
        // EXPANDING counts as all three and SAVED as none.
        List<String> busy = new ArrayList<>();
        for (PlaylistStatus status : asList(PlaylistStatus.LOADING, PlaylistStatus.EXPANDING, PlaylistStatus.SAVING,
                PlaylistStatus.SAVED)) {
            // commit() writes synchronously, so the readStatus call just below sees the new value.
            context.getSharedPreferences(AudioplayerPlaylistManager.PREF_FILENAME, 0).edit()
                    .putString(AudioplayerPlaylistManager.PREF_STATUS_KEY, status.name()).commit();
            busy.add(AudioplayerPlaylistManager.readStatus(context) + " " + AudioplayerPlaylistManager.isLoading(context)
                    + AudioplayerPlaylistManager.isSaving(context) + AudioplayerPlaylistManager.isExpanding(context));
        }
        assertEquals(asList("LOADING truefalsefalse", "EXPANDING truetruetrue", "SAVING falsetruefalse",
                "SAVED falsefalsefalse"), busy);
    }

    @Test
    public void everyOtherServiceExpandsSavesLoadsAndCancels() throws Exception {
        // Runs the same expand, load, cancel and corrupt-load round trip on each of the nineteen
        // other services. They are reached only through reflection, and each assertion carries the
        // class's simple name as its message.
        for (Class<? extends IntentService> type : asList(
                Audioplayer_1588860840_ff7ef8f45c_PlaylistManager.class, Audioplayer_1588860956_e69f7aafab_PlaylistManager.class,
                Audioplayer_1588861049_a0c462da8a_PlaylistManager.class, Audioplayer_1588861235_55f2921c13_PlaylistManager.class,
                Audioplayer_1588861419_8c24b585ed_PlaylistManager.class, Audioplayer_1588861485_2840a82c82_PlaylistManager.class,
                Audioplayer_1588862122_d0c97b738d_PlaylistManager.class, Audioplayer_1588868160_bd35339fb4_PlaylistManager.class,
                Audioplayer_1588868226_e81ae385cb_PlaylistManager.class, Audioplayer_1588868298_e77e457066_PlaylistManager.class,
                Audioplayer_1588868409_561d04e813_PlaylistManager.class, Audioplayer_1588868737_4498b724fc_PlaylistManager.class,
                Audioplayer_1588868811_7f82a56a3f_PlaylistManager.class, Audioplayer_1588868894_03beca2f95_PlaylistManager.class,
                Audioplayer_1588869309_bd8281d2b8_PlaylistManager.class, Audioplayer_1588869394_1e5bbb3aa1_PlaylistManager.class,
                Audioplayer_1588869485_3be210c0e3_PlaylistManager.class, Audioplayer_1588869582_8a7efcf4b6_PlaylistManager.class,
                PlaylistManager.class)) {
            Service service = new Service(type);
            String name = type.getSimpleName();
            // Each service's own setter sets the starting playlist here, not
            // AudioplayerPlaylistManager's.
            service.setPlaylist(start());
            assertEquals(name, asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), service.run(service.expand(FILE)));
            // Like AudioplayerPlaylistManager, each service must publish its playlist to the
            // shared AudioService.playlist.
            assertSame(name, service.playlist(), AudioService.playlist);
            service.setPlaylist(null);
            assertEquals(name, asList("PLAYLIST_LOADED"), service.run(service.load(FILE)));
            assertEquals(name, EXPANDED, describe(service.playlist()));
            assertEquals(name, PlaylistStatus.FRESH, service.status());
            assertEquals(name, asList("ERROR CANCELLED_EXPANDING"), service.run(service.expand(FILE), true));
            // An empty file is written over the saved one so the final load must fail.
            writeFile(new byte[0]);
            assertEquals(name, asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), service.run(service.load(FILE)));
        }
    }
}
