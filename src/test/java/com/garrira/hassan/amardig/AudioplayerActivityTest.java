/*
 * Runs AudioplayerActivity under Robolectric through ScreenDriver and checks what a user sees: the
 * playlist built and saved on first start and loaded from that file on the next, a tap that starts
 * AudioService with the track's URI, and the long-press dialog that shows a track's tags. The tag
 * cases cover a bundled track, a track served over HTTP from a loopback server, a file with no
 * tags and a file that does not exist.
 */
package com.garrira.hassan.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {

    /**
     * getChildAt counts the rows laid out on screen, so position matches an adapter position only
     * while the first row is shown.
     */
    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void firstStartExpandsAndSavesTheNextLoadsTheSavedFile() throws Exception {
        AudioplayerActivity activity = ScreenDriver.start(AudioplayerActivity.class);
        RecyclerView list = ScreenDriver.list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("First tone", rowTitle(list, 0));
        // The first start saves the expanded playlist under the activity's name in the files
        // folder.
        assertTrue(new File(activity.getFilesDir(), "AudioplayerActivity.playlist").exists());

        // Clearing the current playlist makes the next activity go to the saved file instead of
        // the playlist in memory.
        PlaylistManager.setCurrentPlaylist(null);
        AudioplayerActivity again = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        // Peeked, not taken, so runStartedServices still runs it.
        Intent load = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(PlaylistManager.ACTION_LOAD, load.getAction());
        ScreenDriver.runStartedServices();
        assertEquals(3, ScreenDriver.list(again).getAdapter().getItemCount());
        // A load from the saved file leaves the status at FRESH.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(again));
    }

    @Test
    public void tapPlaysTheTrackThroughAudioService() throws Exception {
        AudioplayerActivity activity = ScreenDriver.start(AudioplayerActivity.class);
        ScreenDriver.list(activity).getChildAt(1).performClick();
        // The tap starts a service whose data is the second track's path.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Uri track = Uri.parse(PlaylistManager.getCurrentPlaylist().items.get(1).path);
        assertEquals(track, play.getData());

        // Registers a 1500 ms track with no preparation delay for exactly that data source, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getApplication(), track),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        AudioService service = Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1).get();
        // Runs the player's callbacks queued on the main looper before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
    }

    @Test
    public void longPressShowsTheTagsOfTheTrack() throws Exception {
        AudioplayerActivity activity = ScreenDriver.start(AudioplayerActivity.class);
        ScreenDriver.list(activity).getChildAt(0).performLongClick();
        // A dialog shows right away, before the tags are fetched.
        assertTrue(shadowOf(activity).getDialogById(3).isShowing());
        ScreenDriver.awaitFetch(activity);

        // Once the fetch ends, the newest dialog is the one with the tags.
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        String text = shadowOf(details).getMessage().toString();
        assertEquals("First tone", shadowOf(details).getTitle().toString());
        assertTrue(text, text.contains("Artist: Amardig") && text.contains("Album: Test tones")
                && text.contains("Year: 2024"));
        assertTrue(activity.trackInfoReady);
    }

    @Test
    public void longPressDownloadsATrackThatLivesOnAServer() throws Exception {
        AudioplayerActivity activity = ScreenDriver.start(AudioplayerActivity.class);
        byte[] track;
        try (InputStream in = activity.getResources().openRawResource(R.raw.track2)) {
            track = in.readAllBytes();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tones/second.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, track.length);
            exchange.getResponseBody().write(track);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tones/second.mp3";
            // The item's path is an http URL, so the fetch downloads the track before reading its
            // tags.
            activity.showTrackInfo(new AudioItem(url, "Second tone", "", "audio/mpeg"));
            ScreenDriver.awaitFetch(activity);
        } finally {
            // Stopped even if the wait fails, so the port is freed.
            server.stop(0);
        }
        // The copy is kept in the cache folder under the URL's last segment.
        assertTrue(new File(activity.getCacheDir(), "second.mp3").exists());
        String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(text, text.contains("Artist: Amardig"));
    }

    @Test
    public void untaggedFileShowsTitleAndPathOnly() throws Exception {
        AudioplayerActivity activity = ScreenDriver.start(AudioplayerActivity.class);
        // 1024 zero bytes: the item is given an audio type, but the file holds no tags.
        File junk = new File(activity.getCacheDir(), "noise.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[1024]);
        }
        String path = Uri.fromFile(junk).toString();
        activity.showTrackInfo(new AudioItem(path, "Noise", "none", "audio/mpeg"));
        ScreenDriver.awaitFetch(activity);

        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Noise", shadowOf(details).getTitle().toString());
        // With no tags, the message is only the path line.
        assertEquals("Path: " + path, shadowOf(details).getMessage().toString());
    }

    @Test
    public void failedFetchRemovesTheProgressDialogAndToasts() throws Exception {
        AudioplayerActivity activity = ScreenDriver.start(AudioplayerActivity.class);
        // The file is never created, so the fetch fails.
        String path = Uri.fromFile(new File(activity.getCacheDir(), "missing.mp3")).toString();
        activity.showTrackInfo(new AudioItem(path, "Missing", "", "audio/mpeg"));
        ScreenDriver.awaitFetch(activity);

        // The progress dialog is removed rather than left showing.
        assertNull(shadowOf(activity).getDialogById(3));
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // lastError holds the path of the failed fetch.
        assertEquals(path, activity.lastError);
    }
}
