/*
 * Tests the audio cache service by calling onStartCommand directly, then running by hand the
 * worker service it started: FileDownloader, AudioCacheSaver or AudioCacheLoader. A local HTTP
 * server answers every path with a fixed body and counts the requests. A receiver records the
 * cache broadcasts, which events reduces to action names plus their STATUS extra. The tests cover
 * downloading once and then reusing the cached file, doing nothing without a network, deleting
 * with both success and failure, and saving and reloading cache entries.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;

import com.mivorio.dev654108.app713909.CacheItem.CacheState;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * P prefixes actions and extras; B prefixes every cache broadcast and is stripped by events.
     */
    static final String P = "com.mivorio.dev654108.app713909.", B = P + "AudioCache.broadcast.";
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> got = new ArrayList<>();
    /**
     * Served as audio/mpeg for every path, though the bytes are not real audio.
     */
    final byte[] body = "ID3 not quite audio".getBytes();
    HttpServer server;
    String url;
    /**
     * Written on the server's thread and read on the test thread; volatile makes the count visible
     * across them.
     */
    volatile int hits;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits++;
            x.getResponseHeaders().add("Content-Type", "audio/mpeg");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.mp3";
        IntentFilter f = new IntentFilter();
        for (String a : new String[]{"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR"}) f.addAction(B + a);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        }, f);
        // Makes AsyncTasks run on the calling thread, so their work finishes inside the call that
        // starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() { server.stop(0); }

    static AudioCacheService start() { return Robolectric.buildService(AudioCacheService.class).create().get(); }

    static Intent act(String a, String uri) {
        return new Intent(P + "AudioCache.action." + a).putExtra(P + "extra.FROM_URI", uri);
    }

    /**
     * Flushes pending main-looper work first, so earlier broadcasts do not leak into the next
     * event list.
     */
    void fresh() {
        shadowOf(Looper.getMainLooper()).idle();
        got.clear();
    }

    void send(AudioCacheService s, Intent i) {
        fresh();
        // Called directly with flags 0 and start id 1; this bypasses any system queueing.
        s.onStartCommand(i, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the cache started, its intent passed through a parcel as the system does. */
    void runStarted() {
        fresh();
        Intent i = shadowOf(app).getNextStartedService();
        // The parcel round trip ensures the extras survive the same marshalling a real service
        // start goes through.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        i = Intent.CREATOR.createFromParcel(p);
        // Lets extras that hold app classes be unparcelled.
        i.setExtrasClassLoader(getClass().getClassLoader());
        String c = i.getComponent().getShortClassName();
        // Dispatches on the class name's suffix; anything that is neither a downloader nor a saver
        // is run as the loader.
        if (c.endsWith("FileDownloader")) Robolectric.buildService(FileDownloader.class, i).create().get().onHandleIntent(i);
        else if (c.endsWith("Saver")) Robolectric.buildService(AudioCacheSaver.class, i).create().get().onHandleIntent(i);
        else Robolectric.buildService(AudioCacheLoader.class, i).create().get().onHandleIntent(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> events() {
        List<String> l = new ArrayList<>();
        for (Intent i : got) {
            String s = i.getStringExtra(P + "extra.STATUS");
            l.add(i.getAction().replace(B, "") + (s != null ? " " + s : ""));
        }
        return l;
    }

    String download(AudioCacheService s) {
        // AUTOPLAY is set so the test can check that the finished broadcast carries it through.
        send(s, act("DOWNLOAD", url).putExtra(P + "extra.AUTOPLAY", true));
        // Queueing reports only QUEUED; the download itself happens in runStarted.
        assertEquals(Arrays.asList("STATUS_CHANGE QUEUED"), events());
        runStarted();
        // The last broadcast, DOWNLOADED, names the path the file was written to.
        return got.get(got.size() - 1).getStringExtra(P + "extra.TO_PATH");
    }

    @Test
    public void downloadsOnceThenAnswersFromCache() throws IOException {
        AudioCacheService s = start();
        String path = download(s);
        assertEquals(Arrays.asList("STATUS_CHANGE DOWNLOADING", "DOWNLOADING", "STATUS_CHANGE DOWNLOADED", "DOWNLOADED"), events());
        // Index 3 is the DOWNLOADED broadcast from the list just checked.
        Intent done = got.get(3);
        assertEquals(url, done.getStringExtra(P + "extra.FROM_URI"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheState.DOWNLOADED, s.getItemType(url));
        // A second request for a downloaded URL is answered at once with ALREADY_IN_CACHE and the
        // same path, and no service is started.
        send(s, act("DOWNLOAD", url));
        assertEquals(Arrays.asList("STATUS_CHANGE READY", "ALREADY_IN_CACHE"), events());
        assertEquals(path, got.get(1).getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
        // OVERWRITE queues a new download, yet hits stays 1 because the queued service is never
        // run.
        send(s, act("DOWNLOAD", url).putExtra(P + "extra.OVERWRITE", true));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals(1, hits);
    }

    @Test
    public void queuesNothingWithoutNetwork() {
        // A null active network means offline; the download is dropped with no broadcast and no
        // cache entry.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AudioCacheService s = start();
        send(s, act("DOWNLOAD", url));
        assertTrue(got.isEmpty());
        assertFalse(s.hasItem(url));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deletesDownloadOrReportsFailure() {
        AudioCacheService s = start();
        String path = download(s);
        send(s, act("DELETE", url));
        assertFalse(new File(path).exists());
        assertEquals(Arrays.asList("STATUS_CHANGE READY", "DELETED"), events());
        assertEquals(path, got.get(1).getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheState.READY, s.getItemType(url));
        assertFalse(s.loadItem(url).downloaded);
        // Putting a non-empty directory at the cached path makes the next delete fail, since
        // File.delete refuses a directory that has contents.
        File dir = new File(path, "sub");
        dir.mkdirs();
        // Marks the entry as downloaded at that path again, since the earlier delete reset it.
        s.putString(url, path);
        s.putBoolean(url, true);
        send(s, act("DELETE", url));
        assertEquals(Arrays.asList("ERROR"), events());
        // The error text is the app's message with the failing path filled in.
        assertEquals(app.getString(R.string.unable_to_delete_file, path), got.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void savesAndLoadsInDefaultFile() {
        AudioCacheService s = start();
        s.putString(url, "/x/t.mp3");
        s.putBoolean(url, true);
        // 42 is stored as the duration along with the DOWNLOADED state, and the reload check reads
        // back all four values.
        s.putIntWithType(url, 42, CacheState.DOWNLOADED);
        send(s, act("SAVE_CACHE", null));
        runStarted();
        assertEquals(Arrays.asList("SAVED"), events());
        // With no FILENAME extra, the cache is written to the default file named after the
        // package.
        assertTrue(app.getFileStreamPath("com.mivorio.dev654108.app713909_cache.dat").exists());
        // A separate instance, so the item checked below must come back through LOAD_CACHE.
        AudioCacheService loaded = start();
        send(loaded, act("LOAD_CACHE", null));
        runStarted();
        assertEquals(Arrays.asList("LOADED"), events());
        CacheItem item = loaded.loadItem(url);
        assertEquals("/x/t.mp3 true 42 DOWNLOADED", item.path + " " + item.downloaded + " " + item.duration + " " + item.state);
        // Loading a file that does not exist ends in a single ERROR broadcast.
        send(loaded, act("LOAD_CACHE", null).putExtra(P + "extra.FILENAME", "missing.dat"));
        runStarted();
        assertEquals(Arrays.asList("ERROR"), events());
    }
}
