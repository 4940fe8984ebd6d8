/*
 * Runs AudioCacheService with its FileDownloader and AudioCacheLoader helpers under Robolectric,
 * against an HTTP server that setUp starts on 127.0.0.1. setUp also registers one receiver for the
 * local broadcasts of all three senders, and tests read them back through last and count. Service
 * starts run only when a test asks for them, through runStarted or startAll, so each test decides
 * when queued work happens and can check state in between. Static state held by
 * LocalBroadcastManager and AudioCacheService is cleared before each test, so no test sees
 * another's maps or receiver.
 */
package com.garrira.hassan.amardig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** AudioCacheService with its helper services, and FileDownloader alone, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Action prefix of the AudioCache sender that setUp registers; tests append one of setUp's
     * names, such as DOWNLOADED.
     */
    private static final String SERVICE = "com.example.amardig.AudioCache.broadcast.";
    /**
     * Both arrays are static and outlive a test, so setUp sets SONG[7] back to 7 after a test
     * changes it to 9 to tell a rewritten file from the old one. BIG is 5 << 20 = 5,242,880 bytes,
     * enough for more than one progress step.
     */
    private static final byte[] SONG = new byte[3000], BIG = new byte[5 << 20];
    /**
     * Every matching local broadcast, oldest first; it grows only when the main looper runs, which
     * last does and count does not.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Accept header of each request the server handled, one entry per request, so its size counts
     * requests.
     */
    private final List<String> accepts = new ArrayList<>();
    /**
     * requested opens once the server has sent the first 1024 bytes of big.mp3; gate holds back
     * the rest until a test or tearDown opens it, or for at most 10 seconds.
     */
    private final CountDownLatch requested = new CountDownLatch(1), gate = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws IOException {
        // Both outlive a test: a fresh broadcast manager and no maps kept from the last one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        // AsyncTasks then run on the thread that executes them, so their work is done before that
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Restores the byte that one test changes in the shared SONG array.
        SONG[7] = 7;
        // Port 0 lets the system pick a free port, which base reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            accepts.add(exchange.getRequestHeaders().getFirst("Accept"));
            // Routes by path: /big.mp3 and /page.mp3 get their own bodies, and every other path,
            // /missing.mp3 included, gets SONG.
            boolean big = path.equals("/big.mp3"), page = path.equals("/page.mp3");
            byte[] body = big ? BIG : page ? "<html></html>".getBytes() : SONG;
            exchange.getResponseHeaders().add("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            // The declared length is the whole body, so a client of big.mp3 knows its total of
            // 5,242,880 bytes while only 1024 have arrived; /missing.mp3 gets status 404 with SONG
            // as its body.
            exchange.sendResponseHeaders(path.equals("/missing.mp3") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // For big.mp3 only the first 1024 bytes go out now and are flushed, leaving the
                // client waiting for more.
                out.write(body, 0, big ? 1024 : body.length);
                out.flush();
                if (big) {
                    requested.countDown();
                    // Blocks this server thread until gate opens; after the 10-second cap the rest
                    // is sent anyway.
                    gate.await(10, TimeUnit.SECONDS);
                    out.write(body, 1024, body.length - 1024);
                }
            } catch (IOException | InterruptedException stopped) {
                // the client hung up
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        // An intent matches only if the filter has each of its categories, so broadcasts that
        // carry the default category still reach the receiver.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Three senders times eleven names: 33 actions in all.
        for (String sender : new String[] {"AudioCache", "FileDownloader", "AudioCacheLoader"}) {
            for (String name : new String[] {"STATUS_CHANGE", "ALREADY_IN_CACHE", "DOWNLOADING", "PROGRESS",
                    "DOWNLOADED", "DELETED", "CANCELLED", "ERROR", "FILE_NOT_FOUND", "LOADED", "SAVED"}) {
                filter.addAction("com.example.amardig." + sender + ".broadcast." + name);
            }
        }
        // Registered on the instance created after mInstance was cleared above.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Opens gate first so a server thread still holding big.mp3 can finish, then stops the
        // server with no delay.
        gate.countDown();
        server.stop(0);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which is where LocalBroadcastManager delivers
        // intents sent with sendBroadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last local broadcast of action, or null. */
    private Intent last(String action) {
        idle();
        // Searches from the end so the newest broadcast of that action wins.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(action)) return received.get(i);
        }
        return null;
    }

    private int count(String action) {
        int count = 0;
        // Does not idle, so it counts only broadcasts that an earlier idle already delivered.
        for (Intent intent : received) count += intent.getAction().equals(action) ? 1 : 0;
        return count;
    }

    /** Handles every service start so far, and those they lead to, each in a new instance. */
    private void runStarted() throws Exception {
        idle();
        ScreenDriver.runStartedServices();
    }

    private static Intent download(String url) {
        // A download request for url with no other extras.
        return new Intent(AudioCacheService.actionDownload).putExtra(AudioCacheService.extraFromUri, url);
    }

    private static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void downloadsIntoTheCacheOnceAndDeletes() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService cache = controller.get();
        String url = base + "song.mp3";
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);
        // Asks for autoplay: the pending intent is sent once the download ends, and the shadow
        // records it as a broadcast.
        cache.onStartCommand(download(url).putExtra("com.example.amardig.extra.AUTOPLAY", true)
                .putExtra("com.example.amardig.extra.AUTOPLAY_INTENT", autoplay), 0, 1);
        // Still QUEUED right after the start, because the downloader's start has not run yet.
        assertEquals(CacheItem.State.QUEUED, cache.getCacheItem(url).state);
        runStarted();

        String path = cache.getCachedPath(url);
        assertEquals(CacheItem.State.DOWNLOADED, cache.getCacheItem(url).state);
        assertEquals(path, last(SERVICE + "DOWNLOADED").getStringExtra(AudioCacheService.extraToPath));
        // Files land in the audio_cache folder under the app's files folder.
        assertEquals(new File(app.getFilesDir(), "audio_cache"), new File(path).getParentFile());
        assertArrayEquals(SONG, read(path));
        assertEquals("audio/*", accepts.get(0));
        assertEquals("test.AUTOPLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(cache).isForegroundStopped());

        // A second request for a cached URL is answered at once with ALREADY_IN_CACHE: no service
        // start and no new request, so accepts stays at 1.
        cache.onStartCommand(download(url), 0, 2);
        assertEquals(path, last(SERVICE + "ALREADY_IN_CACHE").getStringExtra(AudioCacheService.extraToPath));
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(1, accepts.size());
        assertTrue(shadowOf(cache).isForegroundStopped());
        // Changing byte 7 from 7 to 9 shows in the file only if the overwrite really fetches
        // again; accepts then reaches 2.
        SONG[7] = 9;
        cache.onStartCommand(download(url).putExtra(FileDownloader.EXTRA_OVERWRITE, true), 0, 3);
        runStarted();
        assertArrayEquals(SONG, read(path));
        assertEquals(2, accepts.size());

        // Deleting removes the file and sets the item back to READY rather than dropping it.
        cache.onStartCommand(new Intent(AudioCacheService.actionDelete).putExtra(AudioCacheService.extraFromUri, url), 0, 4);
        assertEquals(path, last(SERVICE + "DELETED").getStringExtra(AudioCacheService.extraToPath));
        assertFalse(new File(path).exists());
        assertFalse(cache.hasCachedFile(url));
        assertEquals(CacheItem.State.READY, cache.getCacheItem(url).state);
        // Bound callers get the service itself.
        assertEquals(cache, ((ServiceBinder<?>) cache.onBind(new Intent())).getService());
        controller.destroy();
    }

    @Test
    public void htmlAnswerIsAnErrorAndCancelsStopOnlyTheirDownloads() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String page = base + "page.mp3", url = base + "big.mp3", queued = base + "queued.mp3", next = base + "song.mp3";
        // page.mp3 comes back as text/html; the error text names that type and no file is left at
        // the cached path.
        cache.downloadFile(page);
        runStarted();
        assertEquals(CacheItem.State.ERROR, cache.getCacheItem(page).state);
        assertTrue(last(SERVICE + "ERROR").getStringExtra("com.example.amardig.extra.FILE").contains("text/html"));
        assertFalse(new File(cache.getCachedPath(page)).exists());

        // One downloader takes the requests in turn on its own worker thread; the server holds big.mp3 after 1 KB.
        cache.downloadFile(url);
        cache.downloadFile(queued);
        cache.downloadFile(next);
        // Built by hand rather than through runStarted, so this one instance keeps its worker
        // thread and takes every start that startAll hands it.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class).create();
        startAll(downloader);
        // Waits until the server has sent big.mp3's first 1024 bytes, so url is truly
        // mid-download.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        idle();
        assertEquals(CacheItem.State.DOWNLOADING, cache.getCacheItem(url).state);
        // Cancels one download in progress and one still waiting behind it; next is left alone.
        cache.cancelDownload(url);
        cache.cancelDownload(queued);
        // Delivers the cancel starts to the same downloader while its worker is still blocked on
        // big.mp3.
        startAll(downloader);
        idle();
        assertEquals(CacheItem.State.CANCELLED, cache.getCacheItem(url).state);
        // Lets the server finish big.mp3 so the worker thread can move on.
        gate.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // A task posted to the downloader's service looper runs after every message queued before
        // it, so done opening means the worker has handled all earlier starts.
        new Handler(ReflectionHelpers.<Looper>getField(downloader.get(), "mServiceLooper")).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the service starts that the finished downloads led to.
        runStarted();
        assertEquals(next, last(FileDownloader.BROADCAST_DOWNLOADED).getStringExtra(FileDownloader.EXTRA_FROM_URI));
        assertEquals(1, count(FileDownloader.BROADCAST_DOWNLOADED));
        assertEquals(3, count(FileDownloader.BROADCAST_CANCELLED));
        assertEquals(CacheItem.State.CANCELLED, cache.getCacheItem(url).state);
        // Neither the cached file nor the partial temp file of the cancelled download remains.
        assertFalse(new File(cache.getCachedPath(url)).exists());
        assertFalse(new File(cache.getTempPath(url)).exists());
        assertEquals(CacheItem.State.CANCELLED, cache.getCacheItem(queued).state);
        // Requests reached the server for page.mp3, big.mp3 and song.mp3 only: 3.
        assertEquals(3, accepts.size());   // not queued.mp3
        assertEquals(1, count(FileDownloader.BROADCAST_ERROR));
        assertEquals(CacheItem.State.DOWNLOADED, cache.getCacheItem(next).state);
        assertTrue(shadowOf(cache).isForegroundStopped());
        downloader.destroy();
    }

    private void startAll(ServiceController<FileDownloader> downloader) {
        // Hands every pending service start, in order, to this one FileDownloader, unlike
        // runStarted, which uses a new instance for each.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) downloader.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void savedCacheFileLoadsBack() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        String url = base + "song.mp3";
        // a.cache is chosen before the download, so the download is recorded in it.
        controller.get().selectCacheFile("a.cache");
        controller.get().downloadFile(url);
        runStarted();   // the last download's end saves the cache
        assertEquals("a.cache", last(SERVICE + "SAVED").getStringExtra("com.example.amardig.extra.FILENAME"));
        // Destroying the service and running what that starts ends the first service's life.
        controller.destroy();
        runStarted();

        // Clearing the static maps leaves the new service knowing only what a.cache's file holds.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Nothing is known until a.cache is selected and loaded.
        assertFalse(cache.isAvailable(url));
        cache.selectCacheFile("a.cache");
        runStarted();
        assertEquals("a.cache", last(SERVICE + "LOADED").getStringExtra("com.example.amardig.extra.FILENAME"));
        assertEquals(CacheItem.State.DOWNLOADED, cache.getCacheItem(url).state);
        assertTrue(cache.hasCachedFile(url));
        assertArrayEquals(SONG, read(cache.getCachedPath(url)));

        // A change made while a save runs is still unsaved for the next save of changes only.
        Intent save = new Intent(AudioCacheService.actionSaveCache);
        cache.onStartCommand(save, 0, 1);
        // A short sleep so the save is under way when the state change comes.
        Thread.sleep(5);
        cache.setItemState(url, CacheItem.State.DOWNLOADED);
        runStarted();
        // The same intent, now with ONLY_IF_CHANGED added.
        cache.onStartCommand(save.putExtra("com.example.amardig.extra.ONLY_IF_CHANGED", true), 0, 2);
        runStarted();
        // Counts every SAVED this test received, the first half's included.
        assertEquals(3, count(SERVICE + "SAVED"));

        // A file that is not a cache file: the loader answers ERROR, with MERGE_AND_DELETE echoed.
        Files.write(app.getFileStreamPath("bad.cache").toPath(), new byte[] {0, 0, 0, 1, 0, 1, 'x'});
        cache.mergeAndDeleteFile("bad.cache");
        runStarted();
        assertTrue(last(AudioCacheLoader.BROADCAST_ERROR).getBooleanExtra("com.example.amardig.extra.MERGE_AND_DELETE", false));
    }

    @Test
    public void selectsAnotherCacheFileAndMergesOneAndDeletesIt() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String url = base + "song.mp3", later = base + "later.mp3";
        // a.cache has no file yet, so the loader answers FILE_NOT_FOUND.
        cache.selectCacheFile("a.cache");
        cache.downloadFile(url);
        runStarted();
        assertEquals("a.cache", last(AudioCacheLoader.BROADCAST_FILE_NOT_FOUND).getStringExtra("com.example.amardig.extra.FILENAME"));

        // later is requested for a.cache but arrives once b.cache is selected: the updater records it in a.cache.
        cache.downloadFile(later);
        cache.selectCacheFile("b.cache");
        runStarted();
        // b.cache starts empty, so neither download is available there.
        assertFalse(cache.isAvailable(url));
        assertFalse(cache.isAvailable(later));
        assertEquals(later, last(SERVICE + "DOWNLOADED").getStringExtra(AudioCacheService.extraFromUri));
        // a.cache's map stays in memory and holds later.
        assertTrue(AudioCacheService.getCacheMap("a.cache").hasCachedFile(later));

        // Both downloads come back from a.cache's file into b.cache, and the file goes.
        cache.mergeAndDeleteFile("a.cache");
        runStarted();
        // LOADED names the file that was merged, a.cache, not the selected b.cache.
        assertEquals("a.cache", last(SERVICE + "LOADED").getStringExtra("com.example.amardig.extra.FILENAME"));
        assertTrue(cache.hasCachedFile(url));
        assertTrue(cache.hasCachedFile(later));
        // After the merge, both the file and a.cache's map are gone.
        assertFalse(app.getFileStreamPath("a.cache").exists());
        assertNull(AudioCacheService.getCacheMap("a.cache"));
        cache.mergeAndDeleteFile("a.cache");   // marked not found: not asked for again
        // No service start was queued.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void fileDownloaderAlone() throws Exception {
        File folder = app.getFilesDir(), existing = new File(folder, "kept.mp3");
        // EXTRA_TO_PATH is a folder here, so the file is named after the URL's last segment,
        // big.mp3.
        Intent request = new Intent(app, FileDownloader.class).putExtra(FileDownloader.EXTRA_FROM_URI, base + "big.mp3")
                .putExtra(FileDownloader.EXTRA_TO_PATH, folder.getPath());
        // Opens gate first so the server sends big.mp3 straight through.
        gate.countDown();
        runStarted(request);
        assertEquals(new File(folder, "big.mp3").getPath(), last(FileDownloader.BROADCAST_DOWNLOADED).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        assertEquals(BIG.length, new File(folder, "big.mp3").length());
        // With 5 MiB in total and steps of at least 2 MiB, progress is told at 2 and 4 MiB: two
        // broadcasts, the last at 4 MiB or more.
        assertEquals(2, count(FileDownloader.BROADCAST_PROGRESS));   // a step is 2 MB at least
        Intent progress = last(FileDownloader.BROADCAST_PROGRESS);
        assertEquals(BIG.length, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        assertTrue(progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0) >= 4 << 20);

        // No EXTRA_TO_PATH: the downloader answers with the invalid-parameters error and, as
        // accepts shows below, makes no request.
        runStarted(new Intent(app, FileDownloader.class).putExtra(FileDownloader.EXTRA_FROM_URI, base + "song.mp3"));
        assertEquals(app.getString(R.string.error_invalid_parameters), last(FileDownloader.BROADCAST_ERROR).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));

        Files.write(existing.toPath(), new byte[] {1, 2});
        Intent missing = new Intent(app, FileDownloader.class).putExtra(FileDownloader.EXTRA_FROM_URI, base + "missing.mp3")
                .putExtra(FileDownloader.EXTRA_TO_PATH, existing.getPath());
        // With EXTRA_OVERWRITE false, an existing target counts as downloaded, even though the URL
        // would give 404.
        runStarted(new Intent(missing).putExtra(FileDownloader.EXTRA_OVERWRITE, false));
        assertEquals(existing.getPath(), last(FileDownloader.BROADCAST_DOWNLOADED).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        assertEquals(1, accepts.size());   // no request for it
        // Without that extra the downloader fetches, gets 404 and reports it, leaving the existing
        // 2 bytes as they were.
        runStarted(missing);
        assertTrue(last(FileDownloader.BROADCAST_ERROR).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains("404"));
        assertArrayEquals(new byte[] {1, 2}, read(existing.getPath()));
    }

    private void runStarted(Intent intent) throws Exception {
        // Queues intent as a started service, then runs it and whatever it starts.
        app.startService(intent);
        runStarted();
    }
}
