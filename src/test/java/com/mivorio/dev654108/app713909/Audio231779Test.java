/*
 * Drives the Audio231779 activity end to end under Robolectric. A local HTTP server on a free port
 * returns a fixed body for every path except /7.html, which gets a page that is not a status line.
 * AsyncTasks run inline, and MediaPlayer and MediaMetadataRetriever get fake media keyed by data
 * source. Each test picks a playlist through open, then clicks or long-clicks rows while pump runs
 * the services the app started, so broadcasts and UI updates settle before each assertion. The
 * tests cover the playback markers, download mode with the cache menu actions, and the track info
 * dialog for asset, HTTP and SHOUTcast items, including one that fails.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class Audio231779Test {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one instance per non-IntentService class, so repeated starts reach the same object, as
     * they do on a device; the tests read the player state from here.
     */
    final Map<Class<?>, Service> running = new HashMap<>();
    /**
     * Served for every path except /7.html; the download test compares the cached file with it
     * byte for byte.
     */
    final byte[] body = "OggS remote track".getBytes();
    HttpServer server;
    String base, asset;
    Audio231779 activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // This page has no commas, so ShoutcastInfo.parse rejects it and the fetcher reports
            // ERROR_NOT_STATUS along with this text, which the last test checks through
            // lastBadHtml.
            byte[] b = x.getRequestURI().getPath().equals("/7.html") ? "<html>no status</html>".getBytes() : body;
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Runs each AsyncTask's work on the calling thread, so fetches and downloads finish inside
        // the call that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Names fake file-descriptor sources "fd@" plus their offset, so the asset's descriptor
        // can be matched to the media info and metadata registered for it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // Opened only to learn the asset's start offset, and closed right away.
        try (AssetFileDescriptor afd = app.getAssets().openFd("welcome.ogg")) {
            asset = "fd@" + afd.getStartOffset();
        }
        // MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay, so preparing the
        // asset completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset), new MediaInfo(1000, 0));
    }

    @After
    public void tearDown() { server.stop(0); }

    /** Runs the services the app started, as Android would, until none is left. */
    void pump() throws Exception {
        Intent i;
        // Loops because handling one intent may start more services; it ends once the
        // started-service queue is empty.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            // An IntentService subclass gets a fresh instance for each intent, and its protected
            // onHandleIntent is called through reflection; any other service is created once and
            // reused.
            if (IntentService.class.isAssignableFrom(c)) {
                Method handle = c.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(c).create().get(), i);
            } else {
                running.computeIfAbsent(c, k -> Robolectric.buildService(c).create().get()).onStartCommand(i, 0, 1);
            }
            // Idling the main looper after each service lets the broadcasts and callbacks it
            // posted reach the activity before the next intent runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void open(AudioItem... items) throws Exception {
        Playlist p = null;
        // With no items, the current playlist is set to null; the first test then expects the
        // shipped playlist's rows.
        if (items.length > 0) {
            p = new Playlist("audio231779", "Audio");
            p.items.addAll(Arrays.asList(items));
        }
        Audio231779_PlaylistManager.setCurrentPlaylist(p);
        activity = Robolectric.buildActivity(Audio231779.class).setup().get();
        list = activity.findViewById(R.id.track_list);
        pump();
    }

    /**
     * Child index equals position only while every row is on screen, which holds for the few rows
     * these tests use.
     */
    View row(int i) { return list.getChildAt(i); }

    /**
     * Pumps first so that the state change a command caused reaches the row, then compares the
     * resource the marker's drawable was created from.
     */
    void assertMarker(int drawable) throws Exception {
        pump();
        ImageView marker = row(0).findViewById(R.id.play_marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(drawable, shadowOf(marker.getDrawable()).getCreatedFromResId());
    }

    void send(String action) throws Exception {
        // Builds an explicit intent to SoundboardService from the action prefix; for example,
        // "PAUSE" becomes the prefix followed by PAUSE.
        app.startService(new Intent("com.mivorio.dev654108.app713909.soundboard.action." + action).setClass(app, SoundboardService.class));
        pump();
    }

    String trackInfo(int position) {
        // Closes any dialog left by an earlier call before a new long-press.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        row(position).performLongClick();
        // Menu id 1 is the track info entry, as the dialog texts asserted below show.
        activity.onContextItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when the activity reports no track info dialog shown; otherwise it returns
        // title, ": ", then message, for example "Remote: Over http".
        return activity.showingTrackInfo ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : null;
    }

    @Test
    public void showsShippedPlaylistAndPlaysTappedTrack() throws Exception {
        open();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) row(i).findViewById(R.id.title)).getText()).append('|')
                    .append(((TextView) row(i).findViewById(R.id.description)).getText()).append('\n');
        }
        assertEquals("Welcome|A short greeting from the app's assets\nTrack 2|The greeting, downloaded over http\n"
                + "Live stream|A Shoutcast stream\n", titles.toString());

        // Tapping row 0 plays the asset; the marker then follows the playing, paused and stopped
        // states as SoundboardService receives each command.
        row(0).performClick();
        assertMarker(R.drawable.ic_play_circle_outline_black_24dp);
        assertEquals(AudioService.PlayerState.Playing, ((SoundboardService) running.get(SoundboardService.class)).playerState);
        send("PAUSE");
        assertMarker(R.drawable.ic_pause_circle_outline_black_24dp);
        send("STOP");
        assertMarker(R.drawable.ic_stop_black_24dp);
    }

    @Test
    public void downloadModeDownloadsThenPlaysLocalFileAndMenusAct() throws Exception {
        // Set before open, so the tap downloads the track instead of streaming it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        String url = base + "/t.ogg";
        open(new AudioItem(url, "Remote", "", AudioItem.TrackType.HTTP));
        // AudioCacheMap gives the path the download lands at, and media info is registered for
        // that path so the player can prepare the local file.
        File local = new File(new AudioCacheMap().getPath(url));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new MediaInfo(1000, 0));

        row(0).performClick();
        pump();
        // The file must equal the server's body, which shows it came over HTTP.
        assertArrayEquals(body, Files.readAllBytes(local.toPath()));
        SoundboardService player = (SoundboardService) running.get(SoundboardService.class);
        assertEquals(AudioService.PlayerState.Playing, player.playerState);
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(player.player).getDataSource());

        row(0).performLongClick();
        // Context menu id 3 removes the cached file and id 2 fetches it again, as the existence
        // checks after each one show.
        activity.onContextItemSelected(new RoboMenuItem(3));
        pump();
        assertFalse(local.exists());
        activity.onContextItemSelected(new RoboMenuItem(2));
        pump();
        assertTrue(local.exists());

        // Options item 4 must open PodcastPreferences.
        shadowOf(activity).clickMenuItem(4);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackInfoOfEachKindOfTrack() throws Exception {
        // Starts a SHOUTcast server on a free port that streams the asset at 64 kbps; it is
        // stopped in finally so a failed assertion does not leave it running.
        shoutcast.ShoutcastServer radio = new shoutcast.ShoutcastServer(0, new File("src/main/assets/welcome.ogg"), 64, false);
        radio.start();
        // These three values appear as the artist, album and year lines of the asset's info
        // dialog.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Samples");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset), MediaMetadataRetriever.METADATA_KEY_YEAR, "2026");
        try {
            // The last item points a SHOUTcast track at the HTTP server, whose /7.html is not a
            // status line.
            open(new AudioItem("welcome.ogg", "Welcome", "Hello", AudioItem.TrackType.ASSET),
                    new AudioItem(base + "/t.ogg", "Remote", "Over http", AudioItem.TrackType.HTTP),
                    new AudioItem("http://127.0.0.1:" + radio.getPort() + "/", "Live", "Radio", AudioItem.TrackType.SHOUTCAST),
                    new AudioItem(base + "/", "Bad", "", AudioItem.TrackType.SHOUTCAST));
            assertEquals("Welcome: Mivorio\nSamples\n2026\nHello", trackInfo(0));
            assertEquals("Remote: Over http", trackInfo(1));
            // The song title, bitrate and listener count come from the live server's status page,
            // followed by the description.
            assertEquals("Live: welcome.ogg (64 kbps, 0 listeners)\nRadio", trackInfo(2));
        } finally {
            radio.stop();
        }
        // The bad SHOUTcast row opens no info dialog; the activity keeps the rejected page and
        // shows a progress dialog instead.
        assertNull(trackInfo(3));
        assertEquals("<html>no status</html>", activity.lastBadHtml);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Advancing the main looper by the activity's own timeout makes it give up with a toast,
        // and no dialog with id 3 is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Audio231779.TRACK_INFO_TIMEOUT_MILLISECS));
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getDialogById(3));
    }
}
