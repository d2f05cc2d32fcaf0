/*
 * Exercises the playlist manager service through its worker looper. Tests start the service with
 * intents named from the P and X prefixes, run its queued work, and collect the broadcasts it
 * sends through a receiver registered in setUp. The status the service keeps in shared preferences
 * is read back with readStatus and compared against PlaylistStatus values. The tests cover
 * expanding resource arrays into a playlist, saving and loading that playlist, rejecting stale,
 * missing, truncated and unnamed files, cancelling queued work, and the isLoading, isSaving and
 * isExpanding helpers.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Audio231779_PlaylistManagerTest {
    /**
     * Actions and broadcasts are named under this prefix; without its final dot it is also the
     * preference file name.
     */
    private static final String P = "com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.";
    /**
     * Extras use a shorter prefix than actions and broadcasts.
     */
    private static final String X = "com.mivorio.dev654108.app713909.PlaylistManager.extra.";
    /**
     * Receives every broadcast in order of delivery; run clears it first and returns a copy.
     */
    private final List<Intent> got = new ArrayList<>();
    private Application app;
    private ServiceController<Audio231779_PlaylistManager> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter f = new IntentFilter();
        for (String a : new String[] {"PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "ERROR"}) {
            f.addAction(P + "broadcast." + a);
        }
        // An intent with no categories still matches a filter that lists CATEGORY_DEFAULT.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, f, Context.RECEIVER_NOT_EXPORTED);
        // Only created at this point, so no intent has been handled yet.
        service = Robolectric.buildService(Audio231779_PlaylistManager.class).create();
        // Every test starts from a header playlist with id p1 and title Greetings but no tracks;
        // expanding fills in the tracks.
        Playlist header = new Playlist("p1", "audio231779");
        header.title = "Greetings";
        Audio231779_PlaylistManager.setCurrentPlaylist(header);
    }

    private Intent intent(String action, String filename) {
        return new Intent(app, Audio231779_PlaylistManager.class).setAction(P + "action." + action).putExtra(X + "FILENAME", filename);
    }

    /**
     * Expands from the four parallel resource arrays and saves afterwards, which is why one expand
     * produces both an EXPANDED and a SAVED broadcast.
     */
    private Intent expand(String filename) {
        return intent("EXPAND", filename).putExtra(X + "SAVE_AFTER_EXPANDING", true)
                .putExtra(X + "FILES_RES_ID", R.array.audio231779_files)
                .putExtra(X + "TITLES_RES_ID", R.array.audio231779_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.audio231779_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.audio231779_track_types);
    }

    private Looper worker() {
        // Reads the service's private mServiceLooper, the looper its work runs on, so tests can
        // idle or pause that looper.
        return ReflectionHelpers.getField(service.get(), "mServiceLooper");
    }

    /** Starts the service with each intent, waits for its worker, and returns the broadcasts. */
    private List<Intent> run(Intent... intents) {
        got.clear();
        for (int k = 0; k < intents.length; k++) {
            // Start ids count from 1 in the order the intents are given.
            service.withIntent(intents[k]).startCommand(0, k + 1);
        }
        // The worker is idled before the main looper, so the broadcasts it sent are delivered
        // before they are collected.
        shadowOf(worker()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Copied so that a later run, which clears got, does not change the returned list.
        return new ArrayList<>(got);
    }

    private static void assertBroadcast(Intent i, String action, String status) {
        assertEquals(P + "broadcast." + action, i.getAction());
        // A null status asserts that the broadcast carries no STATUS extra.
        assertEquals(status, i.getStringExtra(X + "STATUS"));
    }

    private static String tracks(Playlist p) {
        StringBuilder s = new StringBuilder(p.id + "|" + p.title);
        for (int i = 0; i < p.getCount(); i++) {
            AudioItem a = p.getItem(i);
            // Each track prints as file,title,description,type; an empty title shows as nothing
            // between two commas.
            s.append("|").append(a.file).append(",").append(a.title).append(",").append(a.description).append(",").append(a.trackType);
        }
        return s.toString();
    }

    private PlaylistStatus status() {
        return Audio231779_PlaylistManager.readStatus(app);
    }

    @Test
    public void expandSavesAndLoadsThePlaylist() {
        List<Intent> b = run(expand("pl.dat"));
        assertEquals(2, b.size());
        assertBroadcast(b.get(0), "PLAYLIST_EXPANDED", null);
        assertEquals("p1", b.get(0).getStringExtra(X + "PLAYLIST_ID"));
        assertBroadcast(b.get(1), "PLAYLIST_SAVED", null);
        assertEquals(PlaylistStatus.SAVED, status());
        // The second track has an empty title in the resource arrays, while the activity test
        // shows that row as "Track 2".
        String expected = "p1|Greetings|welcome.ogg,Welcome,A short greeting from the app's assets,ASSET"
                + "|http://127.0.0.1:8080/welcome.ogg,,The greeting, downloaded over http,HTTP"
                + "|http://127.0.0.1:8000/,Live stream,A Shoutcast stream,SHOUTCAST";
        assertEquals(expected, tracks(Audio231779_PlaylistManager.getCurrentPlaylist()));

        // Clearing the current playlist shows that LOAD reads the playlist back from pl.dat rather
        // than keeping the expanded one.
        Audio231779_PlaylistManager.setCurrentPlaylist(null);
        b = run(intent("LOAD", "pl.dat"));
        assertBroadcast(b.get(0), "PLAYLIST_LOADED", null);
        assertEquals(PlaylistStatus.FRESH, status());
        assertEquals(expected, tracks(Audio231779_PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void loadRejectsStaleMissingBadAndUnnamedFiles() throws Exception {
        Playlist current = Audio231779_PlaylistManager.getCurrentPlaylist();
        Playlist.PlaylistFile file = new Playlist.PlaylistFile(current);
        // A timestamp 25 hours old, that is 90,000,000 ms, is old enough for the default maximum
        // age to reject the file as STALE.
        file.timestamp = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("old.dat", Context.MODE_PRIVATE))) {
            file.write(out);
        }
        assertBroadcast(run(intent("LOAD", "old.dat")).get(0), "PLAYLIST_NOT_LOADED", "STALE");
        assertEquals(PlaylistStatus.STALE, status());
        assertBroadcast(run(intent("LOAD", "none.dat")).get(0), "PLAYLIST_NOT_LOADED", "NOT_FOUND");
        // An empty filename produces an ERROR broadcast, not PLAYLIST_NOT_LOADED.
        assertBroadcast(run(intent("LOAD", "")).get(0), "ERROR", "ERROR_LOADING");
        assertEquals(PlaylistStatus.ERROR_LOADING, status());

        byte[] whole;
        try (FileInputStream in = new FileInputStream(app.getFileStreamPath("old.dat"))) {
            whole = in.readAllBytes();
        }
        try (FileOutputStream out = app.openFileOutput("cut.dat", Context.MODE_PRIVATE)) {
            // Dropping the last three bytes truncates the file; loading it fails as ERROR_LOADING
            // and leaves the current playlist untouched.
            out.write(Arrays.copyOf(whole, whole.length - 3));
        }
        assertBroadcast(run(intent("LOAD", "cut.dat")).get(0), "PLAYLIST_NOT_LOADED", "ERROR_LOADING");
        assertSame(current, Audio231779_PlaylistManager.getCurrentPlaylist());

        // A maximum age of 0 turns off the age check, so the same 25-hour-old file loads.
        Intent anyAge = intent("LOAD", "old.dat").putExtra(X + "MAX_AGE_MILLISECS", 0L);
        assertBroadcast(run(anyAge).get(0), "PLAYLIST_LOADED", null);
    }

    @Test
    public void expandWithoutPlaylistFailsAndCancelStopsQueuedWork() {
        run(expand("pl.dat"));
        Playlist expanded = Audio231779_PlaylistManager.getCurrentPlaylist();
        // Pausing the worker leaves the next three intents queued, so CANCEL is started before
        // LOAD and EXPAND have run.
        shadowOf(worker()).pause();
        List<Intent> b = run(intent("LOAD", "pl.dat"), expand(""), intent("CANCEL", null));
        List<String> statuses = new ArrayList<>();
        for (Intent i : b) {
            assertEquals(P + "broadcast.ERROR", i.getAction());
            statuses.add(i.getStringExtra(X + "STATUS"));
        }
        // Both cancelled steps arrive as ERROR broadcasts in either order, and the stored status
        // ends as CANCELLED_EXPANDING.
        assertTrue(statuses.toString(), statuses.contains("CANCELLED_LOADING") && statuses.contains("CANCELLED_EXPANDING"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertSame(expanded, Audio231779_PlaylistManager.getCurrentPlaylist());

        // A new service instance gets a fresh worker, since the old one was left paused.
        service.destroy();
        service = Robolectric.buildService(Audio231779_PlaylistManager.class).create();
        // With no current playlist, expanding fails with ERROR_EXPANDING and the broadcast carries
        // no playlist id.
        Audio231779_PlaylistManager.setCurrentPlaylist(null);
        b = run(expand("pl.dat"));
        assertEquals(1, b.size());
        assertBroadcast(b.get(0), "ERROR", "ERROR_EXPANDING");
        assertNull(b.get(0).getStringExtra(X + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
    }

    @Test
    public void statusHelpersReadTheStoredStatus() {
        // With nothing stored, the status reads as UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, status());
        String[] stored = {"LOADING", "EXPANDING", "SAVING", "SAVED"};
        // Each entry gives isLoading, isSaving and isExpanding for the matching stored status; for
        // example, EXPANDING counts as all three, and SAVING counts only as saving.
        String[] expected = {"true false false", "true true true", "false true false", "false false false"};
        for (int k = 0; k < stored.length; k++) {
            // Writes the status directly under key STATUS in the manager's preference file.
            app.getSharedPreferences(P.substring(0, P.length() - 1), Context.MODE_PRIVATE).edit().putString("STATUS", stored[k]).commit();
            assertEquals(PlaylistStatus.valueOf(stored[k]), status());
            assertEquals(expected[k], Audio231779_PlaylistManager.isLoading(app) + " "
                    + Audio231779_PlaylistManager.isSaving(app) + " " + Audio231779_PlaylistManager.isExpanding(app));
        }
    }
}
