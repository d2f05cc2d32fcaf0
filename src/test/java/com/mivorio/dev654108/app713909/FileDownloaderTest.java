/*
 * Runs FileDownloader against a local HTTP server on an ephemeral port and watches its broadcasts
 * through a receiver registered on the application. The checks cover the order of DOWNLOADING,
 * PROGRESS and final actions, the extras they carry, the bytes written and how many requests
 * reached the server. The server pauses partway through the file response on a latch, so the
 * cancel test can send CANCEL while a transfer is under way. Action and extra names are built from
 * the package prefix P and the broadcast prefix B.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    static final String P = "com.mivorio.dev654108.app713909.", B = P + "FileDownloader.broadcast.";
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> got = new ArrayList<>();
    final byte[] body = new byte[50000];
    /**
     * sent opens once the first 20000 bytes are out. go starts at zero, so the handler never waits
     * unless a test swaps in a count of one before the request.
     */
    CountDownLatch sent = new CountDownLatch(1), go = new CountDownLatch(0);
    HttpServer server;
    String url;
    /**
     * Incremented on the server's handler thread and read on the test thread, hence volatile.
     */
    volatile int hits;
    File file;

    @Before
    public void setUp() throws IOException {
        // The fixed seed fills the 50000-byte body with the same bytes on every run.
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits++;
            String p = x.getRequestURI().getPath();
            // /r answers with a redirect to /a.mp3 and no body, so a download through it costs two
            // hits.
            if (p.equals("/r")) {
                x.getResponseHeaders().add("Location", "/a.mp3");
                x.sendResponseHeaders(302, -1);
            } else if (p.equals("/a.mp3")) {
                // Declares the full 50000 bytes but writes and flushes only 20000, then blocks on
                // go before writing the remaining 30000.
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body, 0, 20000);
                x.getResponseBody().flush();
                sent.countDown();
                // Interruption is rethrown as IOException, the checked exception the handler may
                // throw.
                try { go.await(); } catch (InterruptedException e) { throw new IOException(e); }
                x.getResponseBody().write(body, 20000, body.length - 20000);
            } else if (p.equals("/h")) {
                x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                x.sendResponseHeaders(200, 2);
                x.getResponseBody().write("<p".getBytes(), 0, 2);
            } else x.sendResponseHeaders(404, -1);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        file = new File(app.getCacheDir(), "a.mp3");
        IntentFilter f = new IntentFilter();
        for (String a : new String[]{"DOWNLOADING", "PROGRESS", "DOWNLOADED", "ERROR", "CANCELLED"}) f.addAction(B + a);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        }, f);
    }

    @After
    public void tearDown() { server.stop(0); }

    Intent job(String path) {
        return new Intent().putExtra(P + "extra.FROM_URI", url + path).putExtra(P + "extra.TO_PATH", file.getPath());
    }

    /**
     * Clears earlier broadcasts and runs onHandleIntent synchronously on the test thread. It then
     * idles the main looper so queued broadcasts reach the receiver before any assertion.
     */
    FileDownloader run(Intent i) {
        got.clear();
        FileDownloader d = Robolectric.buildService(FileDownloader.class, i).create().get();
        d.onHandleIntent(i);
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    List<String> actions() {
        List<String> l = new ArrayList<>();
        // Strips the B prefix so action lists compare against short names.
        for (Intent i : got) l.add(i.getAction().replace(B, ""));
        return l;
    }

    @Test
    public void downloadsThroughRedirectWithProgress() throws IOException {
        run(job("/r").putExtra(P + "extra.AUTOPLAY", true));
        assertEquals("DOWNLOADING", actions().get(0));
        long last = 0;
        // Every broadcast between the first and the last must be PROGRESS, with strictly
        // increasing byte counts and the full total.
        for (Intent i : got.subList(1, got.size() - 1)) {
            assertEquals(B + "PROGRESS", i.getAction());
            long n = i.getLongExtra(P + "extra.PROGRESS_BYTES", 0);
            assertTrue(n > last);
            last = n;
            assertEquals(body.length, i.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        }
        // The last progress value must equal the body length, so the final chunk is reported
        // before DOWNLOADED.
        assertEquals(body.length, last);
        Intent done = got.get(got.size() - 1);
        assertEquals(B + "DOWNLOADED", done.getAction());
        assertEquals(file.getPath(), done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // One request for the redirect and one for the file.
        assertEquals(2, hits);
    }

    @Test
    public void errorsBroadcastErrorAndKeepNoFile() {
        run(job("/missing"));
        assertEquals(Arrays.asList("DOWNLOADING", "ERROR"), actions());
        assertTrue(got.get(1).getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        // The /h page is served as text/html, which is listed as unacceptable, so the job fails
        // and no partial file may remain.
        run(job("/h").putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html"))));
        assertEquals(Arrays.asList("DOWNLOADING", "ERROR"), actions());
        assertFalse(file.exists());
        // Without TO_PATH the job fails before DOWNLOADING is sent, with the invalid-parameters
        // message.
        run(new Intent().putExtra(P + "extra.FROM_URI", url + "/a.mp3"));
        assertEquals(Arrays.asList("ERROR"), actions());
        assertEquals(app.getString(R.string.error_invalid_parameters), got.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        go = new CountDownLatch(1);
        Intent i = job("/a.mp3");
        FileDownloader d = Robolectric.buildService(FileDownloader.class, i).create().get();
        // onHandleIntent runs on its own thread because the server holds the response on go, which
        // keeps the test thread free to cancel.
        Thread t = new Thread(() -> d.onHandleIntent(i));
        t.start();
        // Waits until 20000 bytes are out, so the cancel lands mid-transfer.
        sent.await();
        // The cancel arrives through onStartCommand and names the running job by the same
        // FROM_URI.
        d.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", url + "/a.mp3"), 0, 2);
        // Releasing the server lets the held response finish, so the worker thread can end and be
        // joined.
        go.countDown();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions().contains("CANCELLED"));
        assertFalse(actions().contains("DOWNLOADED"));
        assertFalse(file.exists());
        // A cancel for a URL with no running job, passed through onHandleIntent, broadcasts
        // nothing.
        run(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", url + "/b.mp3"));
        assertTrue(actions().isEmpty());
    }

    @Test
    public void keepsExistingFileWithoutRequest() throws IOException {
        // Puts a one-byte file at the target path before the job runs.
        Files.write(file.toPath(), new byte[]{7});
        run(job("/a.mp3").putExtra(P + "extra.OVERWRITE", false));
        assertEquals(Arrays.asList("DOWNLOADED"), actions());
        // With OVERWRITE false, no request reaches the server and the file keeps its single byte,
        // while DOWNLOADED is still broadcast.
        assertEquals(0, hits);
        assertEquals(1, file.length());
    }
}
