/*
 * Runs ShoutcastInfoFetcher against a local ShoutcastServer or a plain HTTP server and records
 * whichever Listener callback fires. fetch starts the work, then alternately idles the main looper
 * and sleeps until a callback has run on the main thread. Each result is therefore read only after
 * the background work has posted it back. The expected results are a parsed song, bitrate and
 * listener count, and error codes for a non-status page, a stopped server and a down stream.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shoutcast.ShoutcastServer;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastInfoFetcherTest {
    /**
     * The page holds comma-separated words, yet the fetcher is expected to reject it with code -1
     * and hand it back unchanged.
     */
    private static final String PAGE = "<html><body>Welcome, listener, to, our, station, on, air</body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShoutcastInfo info;
    private String html;
    /**
     * Integer rather than int, so null means onError never fired.
     */
    private Integer code;
    private boolean onMain;

    @Test
    public void readsSongBitrateAndListenersOfTheStream() throws Exception {
        ShoutcastServer server = server(false);
        // Holding a listener connection open and reading a byte from it makes the server count one
        // listener when the fetch runs.
        try (InputStream listener = new URL(url(server.getPort())).openStream()) {
            assertTrue(listener.read() >= 0);
            fetch(url(server.getPort()));
            assertNull(code);
            // The song title is the file name with its commas intact, so it must not be split on
            // commas.
            assertEquals("Live, at five.ogg", info.songTitle);
            assertEquals(64, info.bitrate);
            assertEquals(1, info.currentListeners);
        } finally {
            server.stop();
        }
    }

    @Test
    public void reportsOtherPagesDownStreamsAndUnreachableServers() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html is served, so PAGE reaching onError shows that the fetcher requests that
        // path under the base URL.
        plain.createContext("/7.html", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        int port = plain.getAddress().getPort();
        fetch(url(port));
        plain.stop(0);
        assertEquals(-1, (int) code);
        assertEquals(PAGE, html);

        // The server is stopped by now, so the connection fails with a negative code other than -1
        // and -3.
        fetch(url(port));
        assertTrue(code < 0 && code != -1 && code != -3);

        ShoutcastServer down = server(true);
        fetch(url(down.getPort()));
        down.stop();
        assertEquals(-3, (int) code);
        // The down stream's page is passed along together with code -3.
        assertTrue(html.contains("0,0,"));
    }

    /**
     * The file's name becomes the song title, and 64 is the bitrate the first test expects back.
     */
    private ShoutcastServer server(boolean down) throws Exception {
        File file = folder.newFile("Live, at five.ogg");
        Files.write(file.toPath(), new byte[4096]);
        ShoutcastServer server = new ShoutcastServer(0, file, 64, down);
        server.start();
        return server;
    }

    private static String url(int port) {
        return "http://127.0.0.1:" + port + "/";
    }

    private void fetch(String url) throws InterruptedException {
        // Clearing the results first stops a previous fetch's values from satisfying this fetch's
        // checks.
        info = null;
        html = null;
        code = null;
        onMain = false;
        new ShoutcastInfoFetcher(new ShoutcastInfoFetcher.Listener() {
            @Override
            public void onInfo(ShoutcastInfo result) {
                info = result;
                onMain = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onError(String page, int error) {
                html = page;
                code = error;
                onMain = Looper.myLooper() == Looper.getMainLooper();
            }
        }).execute(url);
        // Up to 1000 rounds of 10 ms, about ten seconds, before giving up.
        for (int i = 0; i < 1000 && !onMain; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The callback must have run, and on the main looper thread.
        assertTrue(onMain);
    }
}
