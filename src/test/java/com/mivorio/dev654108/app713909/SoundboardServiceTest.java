/*
 * Robolectric tests that drive SoundboardService by calling onStartCommand with action intents,
 * then check the player, the playlist, the notification and the state broadcasts. setUp gives
 * ShadowMediaPlayer a MediaInfo for each of the three tracks so they can be prepared, and makes a
 * three-track playlist current. It also records every state broadcast in states as the state
 * followed by the track index. Each command is followed by running the main looper, so preparation
 * and broadcasts finish before the asserts.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import com.mivorio.dev654108.app713909.AudioService.PlayerState;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
	private static final String URL = "http://127.0.0.1:8080/a.ogg", STREAM = "http://127.0.0.1:8000/";
	/**
	 * Each broadcast adds an entry such as "Playing0"; a broadcast without a track extra gives a
	 * suffix of -9.
	 */
	private final List<String> states = new ArrayList<>();
	private Application app;
	private Playlist playlist;
	private SoundboardService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The asset is opened through a file descriptor, so this transform turns it into "fd@"
		// plus its start offset; that makes it match the key registered on the next lines.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		try (AssetFileDescriptor afd = app.getAssets().openFd("welcome.ogg")) {
			// MediaInfo(1000, 0) means a duration of 1000 ms and no preparation delay;
			// skipAndEndOfTrack depends on this 1 s length.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@" + afd.getStartOffset()), new MediaInfo(1000, 0));
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(600000, 0));
		playlist = new Playlist("p", "P");
		playlist.items.add(new AudioItem("welcome.ogg", "Welcome", "", AudioItem.TrackType.ASSET));
		playlist.items.add(new AudioItem(URL, "", "", AudioItem.TrackType.HTTP));
		playlist.items.add(new AudioItem(STREAM, "Live", "", AudioItem.TrackType.SHOUTCAST));
		// assertPlayer expects the service to copy its state into this playlist's playerState, and
		// the tests also read its currentIndex.
		Audio231779_PlaylistManager.setCurrentPlaylist(playlist);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getStringExtra(AudioService.EXTRA_STATE) + intent.getIntExtra(AudioService.EXTRA_TRACK, -9));
			}
		}, new IntentFilter(AudioService.BROADCAST_STATE), Context.RECEIVER_NOT_EXPORTED);
		// create() only runs onCreate; commands are sent later by calling onStartCommand directly.
		service = Robolectric.buildService(SoundboardService.class).create().get();
	}

	/**
	 * A negative track leaves out EXTRA_TRACK, so the command acts on the current track.
	 */
	private void send(String action, int track) {
		Intent intent = new Intent("com.mivorio.dev654108.app713909.soundboard.action." + action);
		if (track >= 0) intent.putExtra(AudioService.EXTRA_TRACK, track);
		service.onStartCommand(intent, 0, 1);
		idle(0);
	}

	/**
	 * idleFor moves the fake clock forward, which also moves ShadowMediaPlayer's playback
	 * position; idle(0) only runs tasks that are already due.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AudioService.NOTIFICATION_ID);
	}

	private void assertPlayer(PlayerState state, String text) {
		assertEquals(state, service.playerState);
		assertEquals(state, playlist.playerState);
		assertEquals(text, notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/**
	 * Takes the action of the intent saved in one notification button's PendingIntent; these tests
	 * use index 1 for play/pause and index 3 for stop.
	 */
	private String buttonAction(int button) {
		return shadowOf(notification().actions[button].actionIntent).getSavedIntent().getAction();
	}

	@Test
	public void playPauseAndStop() {
		send("PLAY", 0);
		assertPlayer(PlayerState.Playing, "Welcome (Playing)");
		assertTrue(service.player.isPlaying());
		assertEquals(SoundboardService.PAUSE_ACTION, buttonAction(1));
		assertEquals(SoundboardService.STOP_ACTION, buttonAction(3));
		send("PAUSE", -1);
		assertPlayer(PlayerState.Paused, "Welcome (Paused)");
		assertFalse(service.player.isPlaying());
		assertEquals(SoundboardService.PLAY_ACTION, buttonAction(1));
		send("PAUSE_IF_PLAYING", -1);
		assertPlayer(PlayerState.Paused, "Welcome (Paused)");
		send("PLAY_IF_PAUSED", -1);
		assertPlayer(PlayerState.Playing, "Welcome (Playing)");
		// PLAY_IF_PAUSED does nothing while a track is playing, even when it names another track.
		send("PLAY_IF_PAUSED", 1);
		send("PAUSE_IF_PLAYING", -1);
		// PAUSE on a paused player resumes it, so PAUSE works as a toggle, while PAUSE_IF_PLAYING
		// only pauses.
		send("PAUSE", -1);
		assertPlayer(PlayerState.Playing, "Welcome (Playing)");
		send("STOP", -1);
		assertEquals(PlayerState.Stopped, playlist.playerState);
		assertNull(notification());
		assertNull(service.player);
		assertEquals(0, playlist.currentIndex);
		// Preparing is broadcast only once, and Stopped keeps the index of the last track.
		assertEquals(List.of("Preparing0", "Playing0", "Paused0", "Playing0", "Paused0", "Playing0", "Stopped0"), states);
		assertSame(service, ((ServiceBinder<?>) service.onBind(new Intent())).getService());
	}

	@Test
	public void playAgainAndRewindRestartOnlyWhatCanSeek() {
		send("PLAY", 1);
		assertPlayer(PlayerState.Playing, "Track 2 (Playing)");
		idle(5000);
		// Playing the current track again broadcasts nothing new and seeks the HTTP track back to
		// 0 instead of preparing it again.
		send("PLAY", 1);
		assertEquals(0, service.player.getCurrentPosition());
		assertPlayer(PlayerState.Playing, "Track 2 (Playing)");
		idle(5000);
		send("REWIND", -1);
		assertEquals(0, service.player.getCurrentPosition());
		send("PLAY", 2);
		idle(5000);
		// On the SHOUTCAST track, neither PLAY again nor REWIND moves the position, so it stays at
		// the 5000 ms reached by idle(5000).
		send("PLAY", 2);
		send("REWIND", -1);
		assertEquals(5000, service.player.getCurrentPosition());
		assertEquals(List.of("Preparing1", "Playing1", "Preparing2", "Playing2"), states);
	}

	@Test
	public void skipAndEndOfTrack() {
		send("PLAY", 0);
		send("SKIP", -1);
		assertPlayer(PlayerState.Playing, "Track 2 (Playing)");
		assertEquals(1, playlist.currentIndex);
		send("PLAY", 0);
		// 1500 ms runs past the welcome track's 1000 ms length, so it ends and the service stops
		// and removes the notification.
		idle(1500);
		assertEquals(PlayerState.Stopped, playlist.playerState);
		assertNull(notification());
		send("PLAY", 2);
		// SKIP from the last track (index 2) stops playback instead of moving on.
		send("SKIP", -1);
		assertEquals(PlayerState.Stopped, playlist.playerState);
		assertEquals("Stopped2", states.get(states.size() - 1));
	}

	@Test
	public void focusLossPausesOrDucks() {
		send("PLAY", 0);
		// Ducking keeps the track playing at a volume of 0.1, and AUDIOFOCUS_GAIN puts it back to
		// 1.
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(service.player.isPlaying());
		assertEquals(0.1f, shadowOf(service.player).getLeftVolume(), 0.001f);
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(service.player).getLeftVolume(), 0.001f);
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertPlayer(PlayerState.Paused, "Welcome (Paused)");
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPlayer(PlayerState.Playing, "Welcome (Playing)");
		send("PAUSE", -1);
		// After a pause by the user, losing focus and then getting it back must not resume
		// playback.
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPlayer(PlayerState.Paused, "Welcome (Paused)");
	}

	@Test
	public void urlOpensBrowser() {
		service.onStartCommand(new Intent("com.mivorio.dev654108.app713909.soundboard.action.URL").putExtra(AudioService.EXTRA_URL, URL), 0, 1);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());
		// The service starts the view activity from outside an activity, which Android only allows
		// with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
