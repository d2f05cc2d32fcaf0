/*
 * Runs playback as a Service over the shared playlist from Audio231779_PlaylistManager and one
 * MediaPlayer in player. play, pause, skip, stop and rewind take the commands; playTrack resets or
 * creates the player, sets its source and prepares it asynchronously, and the listeners added in
 * newPlayer move on or stop when a track completes or fails. Every state change goes through
 * setPlayerState, which mirrors it into the playlist and broadcasts it, and the notification is
 * rebuilt only after the state is set so its middle button matches. onFocusLost and onFocusGained
 * duck, pause or resume as the audio focus changes.
 */
package com.mivorio.dev654108.app713909;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

/**
 * The app's playback engine: plays the tracks of the current playlist
 * (Audio231779_PlaylistManager.getCurrentPlaylist()) with one MediaPlayer, keeps the playlist's
 * playerState and currentIndex up to date, broadcasts each change, and shows an ongoing
 * notification whose buttons send the subclass's own actions back to it.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener, AudioFocusListener {
	/** PLAY: the playlist position of the track to play (int); without it the current track. */
	public static final String EXTRA_TRACK = "com.mivorio.dev654108.app713909.extra.TRACK";
	/** PLAY: a downloaded local file to play instead of the track's address. */
	public static final String EXTRA_LOCAL_FILE = "com.mivorio.dev654108.app713909.extra.LOCAL_FILE";
	/** URL: the address to open in a browser. */
	public static final String EXTRA_URL = "com.mivorio.dev654108.app713909.extra.URL";
	/** Broadcast on every change of player state or track, with EXTRA_STATE (a PlayerState name) and EXTRA_TRACK. */
	public static final String BROADCAST_STATE = "com.mivorio.dev654108.app713909.AudioService.broadcast.STATE";
	public static final String EXTRA_STATE = "com.mivorio.dev654108.app713909.extra.STATE";

	/**
	 * getPlaybackMode(): one track at a time, as a soundboard plays its sounds. At the end of a
	 * track the player stops; REWIND restarts the track.
	 */
	static final int PLAYBACK_MODE_SINGLE = 1;
	/**
	 * getPlaybackMode(): through the playlist. At the end of a track the next one plays and the
	 * player stops after the last; REWIND within the first REWIND_TO_PREVIOUS_MS of a track goes
	 * back to the track before it, later it restarts the track.
	 */
	static final int PLAYBACK_MODE_CONTINUOUS = 2;
	/** getPauseMode(): PAUSE pauses a playing track and leaves a paused one paused. */
	static final int PAUSE_MODE_PAUSE = 1;
	/** getPauseMode(): PAUSE toggles, so a paused track resumes and one button serves both. */
	static final int PAUSE_MODE_TOGGLE = 2;
	/**
	 * Compared with MediaPlayer.getCurrentPosition(), which counts milliseconds, so only the first
	 * three seconds of a track count as early.
	 */
	static final int REWIND_TO_PREVIOUS_MS = 3000;

	/** onTrackEvent(): the track played to its end. */
	static final String TRACK_EVENT_COMPLETED = "completed";
	/** onTrackEvent(): the player could not open or play the track. */
	static final String TRACK_EVENT_ERROR = "error";

	/**
	 * One id is used both to post and to cancel, so each update replaces the single notification
	 * instead of adding another.
	 */
	static final int NOTIFICATION_ID = 1;
	/**
	 * Registered in onCreate and passed to every builder; on Android O and later a notification is
	 * only shown on a channel that exists.
	 */
	static final String NOTIFICATION_CHANNEL = "playback";
	/** Volume while another app holds the focus and lets this one play quietly. */
	private static final float DUCK_VOLUME = 0.1f;
	private static final String TAG = "AudioService";

	public enum PlayerState { Stopped, Preparing, Playing, Paused }
	public enum FocusState { NoFocusNoDuck, NoFocusCanDuck, Foreground }

	/**
	 * Assigned only in setPlayerState, which keeps the playlist's copy and the broadcast in step
	 * with it.
	 */
	PlayerState playerState = PlayerState.Stopped;
	/**
	 * Made anew in playTrack for each opened track and cleared by stop; rewind uses it without a
	 * null check.
	 */
	PlayerCommands playbackControl;
	/**
	 * Starts without focus; updatePlaybackState asks for it before each start, and the focus
	 * callbacks and stop change it.
	 */
	FocusState focusState = FocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;

	/**
	 * Created on first use by playTrack, reused across tracks through reset, and released and set
	 * to null by stop.
	 */
	MediaPlayer player;
	/** The downloaded file the current track plays from, or null when it plays its own address. */
	private String currentLocalFile;
	/** Set when the focus loss, not the user, paused the track: the focus gain resumes it. */
	private boolean resumeOnFocusGain;
	private NotificationManager notificationManager;

	public abstract String getPlayAction();
	public abstract String getPauseAction();
	public abstract String getStopAction();
	public abstract String getSkipAction();
	public abstract String getRewindAction();
	/** One of the PLAYBACK_MODE_ constants. */
	abstract int getPlaybackMode();
	/** One of the PAUSE_MODE_ constants. */
	abstract int getPauseMode();
	/** The player was reset to take another track. */
	protected abstract void onPlaybackReset();
	/** The player started or resumed playing. */
	protected abstract void onPlaybackStarted();
	protected abstract void onPlaybackPaused();
	protected abstract void onPlaybackStopped();
	/** Another track became the current one; trackName is its title as getCurrentTitle() gives it. */
	protected abstract void onTrackChanged(final String trackName);
	/** A TRACK_EVENT_ happened to the current track at time (System.currentTimeMillis()). */
	protected abstract void onTrackEvent(final String eventName, final long time);

	@Override
	public void onCreate() {
		super.onCreate();
		// This service is passed as the helper's AudioFocusListener.
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O; earlier versions post without one.
		// IMPORTANCE_LOW shows the notification without a sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public void onDestroy() {
		// Releases the player and the focus if playback is still going; when already stopped, stop
		// returns at once.
		stop();
		super.onDestroy();
	}

	/**
	 * Plays the track EXTRA_TRACK names (the current one without it), from EXTRA_LOCAL_FILE when
	 * given. The track already in the player is not opened again: paused, it resumes; playing or
	 * preparing, it goes on.
	 */
	void play(final Intent intent) {
		final Playlist playlist = Audio231779_PlaylistManager.getCurrentPlaylist();
		if (playlist == null) {
			return;
		}
		// With nothing current yet the playlist plays from its first track.
		final int index = intent.getIntExtra(EXTRA_TRACK, Math.max(playlist.currentIndex, 0));
		final String localFile = intent.getStringExtra(EXTRA_LOCAL_FILE);
		// The same track counts as already in the player when the position matches and either no
		// local file is asked for or the same one plays. Example: currentIndex 2 and Playing, a
		// PLAY with EXTRA_TRACK 2 and no file just leaves it playing.
		if (playerState != PlayerState.Stopped && index == playlist.currentIndex
				&& (localFile == null || localFile.equals(currentLocalFile))) {
			if (playerState == PlayerState.Paused) {
				resume();
			}
		} else if (playlist.getItem(index) != null) {
			playTrack(playlist, index, localFile);
		}
	}

	/**
	 * Pauses a playing track. The user's PAUSE on a paused track resumes it when the pause mode
	 * toggles; a pause not fromUser (focus loss) is undone by the focus gain.
	 */
	void pause(final boolean fromUser) {
		if (playerState == PlayerState.Playing) {
			player.pause();
			// A focus loss marks the track to be resumed on focus gain; a user pause clears that
			// mark.
			resumeOnFocusGain = !fromUser;
			// The state is set before updateNotification, whose middle button reads it and so now
			// offers play.
			setPlayerState(PlayerState.Paused);
			updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
			onPlaybackPaused();
		} else if (playerState == PlayerState.Paused && fromUser && getPauseMode() == PAUSE_MODE_TOGGLE) {
			resume();
		}
	}

	/** Plays the next track of the playlist; after the last one the player stops. */
	void skip() {
		final Playlist playlist = Audio231779_PlaylistManager.getCurrentPlaylist();
		// getItem returns null past the end, so on the last track, say index 4 of 5, this asks for
		// 5 and stops instead.
		if (playlist != null && playlist.getItem(playlist.currentIndex + 1) != null) {
			playTrack(playlist, playlist.currentIndex + 1, null);
		} else {
			stop();
		}
	}

	/** Stops and lets the player go; the track stays current, shown as stopped. */
	void stop() {
		// A second stop, or the one from onDestroy after an earlier stop, does nothing.
		if (playerState == PlayerState.Stopped) {
			return;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		playbackControl = null;
		currentLocalFile = null;
		resumeOnFocusGain = false;
		// Focus is given up and focusState reset, so the next startPlayer asks for it again.
		audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper);
		focusState = FocusState.NoFocusNoDuck;
		notificationManager.cancel(NOTIFICATION_ID);
		setPlayerState(PlayerState.Stopped);
		onPlaybackStopped();
		// Ends the service; a later command intent starts it again.
		stopSelf();
	}

	/** Restarts the track, or goes back a track early in one, as the playback mode says. */
	void rewind() {
		// With the player stopped or still preparing there is no position to read or seek.
		if (playerState != PlayerState.Playing && playerState != PlayerState.Paused) {
			return;
		}
		final Playlist playlist = Audio231779_PlaylistManager.getCurrentPlaylist();
		// Example in continuous mode: on track 3 (currentIndex 2) at 1500 ms, track 2 plays from
		// its start; at 5000 ms, or on the first track, the current track restarts instead.
		if (getPlaybackMode() == PLAYBACK_MODE_CONTINUOUS && playlist != null && playlist.currentIndex > 0
				&& player.getCurrentPosition() < REWIND_TO_PREVIOUS_MS) {
			playTrack(playlist, playlist.currentIndex - 1, null);
		} else {
			// On a live Shoutcast stream this does nothing, since PlayerCommands refuses SEEK_TO
			// there.
			playbackControl.seekTo(0);
		}
	}

	/** Opens EXTRA_URL in a browser. */
	void openUrl(final Intent intent) {
		final String url = intent.getStringExtra(EXTRA_URL);
		if (url != null) {
			final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// A service is not an activity, so an activity started from it needs a new task.
			view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(view);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "No activity to view " + url, e);
			}
		}
	}

	/**
	 * Counts as a user pause, so a later focus gain does not resume it.
	 */
	void pauseIfPlaying() {
		if (playerState == PlayerState.Playing) {
			pause(true);
		}
	}

	/**
	 * A stopped player is left stopped; a paused one resumes, unless the intent names another
	 * track, which play then opens.
	 */
	void playIfPaused(final Intent intent) {
		if (playerState == PlayerState.Paused) {
			play(intent);
		}
	}

	/** Records the state here and in the current playlist, and broadcasts it with the current track. */
	void setPlayerState(final PlayerState state) {
		playerState = state;
		final Playlist playlist = Audio231779_PlaylistManager.getCurrentPlaylist();
		if (playlist != null) {
			playlist.playerState = state;
		}
		final Intent intent = new Intent(BROADCAST_STATE);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_STATE, state.name());
		// -1 tells receivers there is no playlist and so no track.
		intent.putExtra(EXTRA_TRACK, playlist != null ? playlist.currentIndex : -1);
		sendBroadcast(intent);
	}

	/**
	 * Shows the ongoing notification with text, and buttons for rewind, pause (play when paused),
	 * skip and stop.
	 */
	void updateNotification(final String text) {
		// Read from playerState, so callers set the state first, as pause and resume do.
		final boolean playing = playerState == PlayerState.Playing;
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
				.setSmallIcon(R.drawable.ic_play_circle_outline_black_24dp)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.addAction(android.R.drawable.ic_media_rew, getString(R.string.audio_action_rewind), actionIntent(getRewindAction()))
				.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						getString(playing ? R.string.audio_action_pause : R.string.audio_action_play), actionIntent(playing ? getPauseAction() : getPlayAction()))
				.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_action_skip), actionIntent(getSkipAction()))
				.addAction(R.drawable.ic_stop_black_24dp, getString(R.string.audio_action_stop), actionIntent(getStopAction()));
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * The current track's title; an untitled one is named as the player's list names it.
	 */
	String getCurrentTitle() {
		final Playlist playlist = Audio231779_PlaylistManager.getCurrentPlaylist();
		final AudioItem item = playlist != null ? playlist.getItem(playlist.currentIndex) : null;
		if (item == null) {
			return "";
		}
		// An empty title falls through to a generated name.
		if (item.title.length() > 0) {
			return item.title;
		}
		// Example: an untitled third track (currentIndex 2) of five gets track_n with 3, since
		// positions are shown from one; the only track of a one-track list gets the default title.
		return playlist.getCount() > 1 ? getString(R.string.track_n, playlist.currentIndex + 1)
				: getString(R.string.single_track_default_title);
	}

	/** Starts the prepared or paused player at the volume the audio focus allows. */
	void startPlayer() {
		// Focus is asked for first, so a granted request gives full volume below rather than the
		// duck volume.
		updatePlaybackState();
		final float volume = focusState == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
		player.setVolume(volume, volume);
		// When the player already plays, only the volume changes and onPlaybackStarted is not told
		// again.
		if (!player.isPlaying()) {
			player.start();
			onPlaybackStarted();
		}
	}

	/** Asks for the audio focus unless this service holds it. */
	void updatePlaybackState() {
		// A denied request leaves focusState as it was, and startPlayer starts the player all the
		// same.
		if (focusState != FocusState.Foreground && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = FocusState.Foreground;
		}
	}

	@Override
	public void onFocusLost(final boolean canDuck) {
		// Recorded even when nothing plays, so startPlayer picks DUCK_VOLUME while the focus is
		// only shared.
		focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
		if (playerState == PlayerState.Playing) {
			if (canDuck) {
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			} else {
				// A pause not fromUser sets resumeOnFocusGain, so onFocusGained restarts the
				// track.
				pause(false);
			}
		}
	}

	@Override
	public void onFocusGained() {
		focusState = FocusState.Foreground;
		if (playerState == PlayerState.Playing) {
			// Undoes the duck from onFocusLost.
			player.setVolume(1.0f, 1.0f);
		} else if (playerState == PlayerState.Paused && resumeOnFocusGain) {
			// Only a pause the focus loss caused is undone; a track the user paused stays paused.
			resume();
		}
	}

	private void resume() {
		// Cleared first so a later focus gain does not resume again; the state is set before the
		// notification so its button offers pause.
		resumeOnFocusGain = false;
		setPlayerState(PlayerState.Playing);
		updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/**
	 * Opens the track at index in the player (reset, or made on first use) and prepares it; onPrepared
	 * starts it.
	 */
	private void playTrack(final Playlist playlist, final int index, final String localFile) {
		final AudioItem item = playlist.getItem(index);
		if (player == null) {
			player = newPlayer();
		} else {
			// reset returns the player to its idle state, so a new data source can be set on it.
			player.reset();
			onPlaybackReset();
		}
		// Compared before currentIndex is overwritten; reopening the same position, for instance
		// from a local file, does not call onTrackChanged.
		final boolean trackChanged = index != playlist.currentIndex;
		playlist.currentIndex = index;
		currentLocalFile = localFile;
		resumeOnFocusGain = false;
		// Only a Shoutcast track streamed from its address counts as live; the same track played
		// from a downloaded file can seek.
		playbackControl = new PlayerCommands(player, localFile == null && item.trackType == AudioItem.TrackType.SHOUTCAST);
		if (trackChanged) {
			onTrackChanged(getCurrentTitle());
		}
		// Set after currentIndex so the broadcast carries the new track, and before the data
		// source so that stop() after a failure finds a non-Stopped state and does its cleanup.
		setPlayerState(PlayerState.Preparing);
		try {
			if (localFile != null) {
				player.setDataSource(localFile);
			} else if (item.trackType == AudioItem.TrackType.ASSET) {
				// An asset is read as a range of the app package, given by offset and length, not
				// by a path.
				final AssetFileDescriptor afd = getAssets().openFd(item.file);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// Closed whether or not setDataSource succeeded.
					afd.close();
				}
			} else {
				// A file path or an http / Shoutcast URL
				player.setDataSource(item.file);
			}
			// Prepares without blocking the caller; the OnPreparedListener set in newPlayer is
			// told once the track is ready.
			player.prepareAsync();
		} catch (IOException e) {
			// Opening failed before any preparing: the error goes to the subclass and playback
			// stops.
			Log.e(TAG, "Unable to open " + item.file, e);
			onTrackEvent(TRACK_EVENT_ERROR, System.currentTimeMillis());
			stop();
		}
	}

	private MediaPlayer newPlayer() {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		// Media usage and music content tell the system how to route and treat the sound.
		mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		// Keeps the CPU awake while a track plays with the screen off.
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// This service is the prepared listener, so every prepared track reaches its onPrepared.
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				onTrackEvent(TRACK_EVENT_COMPLETED, System.currentTimeMillis());
				// In continuous mode skip plays the next track or stops after the last; in single
				// mode the player stops at the end of each track.
				if (getPlaybackMode() == PLAYBACK_MODE_CONTINUOUS) {
					skip();
				} else {
					stop();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				Log.e(TAG, "MediaPlayer error " + what + ", " + extra);
				onTrackEvent(TRACK_EVENT_ERROR, System.currentTimeMillis());
				stop();
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		return mediaPlayer;
	}

	/** A PendingIntent that starts this service with action. */
	private PendingIntent actionIntent(final String action) {
		final Intent intent = new Intent(action);
		// Targets the concrete subclass, which answers its own action strings.
		intent.setClass(this, getClass());
		// Request code 0 is shared by every button; the different actions keep the PendingIntents
		// apart. FLAG_IMMUTABLE keeps the receiver from changing the intent.
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
