package com.mivorio.dev654108.app713909;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

// SKELETON: to be written in full (playback issue).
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

	public enum PlayerState { Stopped, Preparing, Playing, Paused }
	public enum FocusState { NoFocusNoDuck, NoFocusCanDuck, Foreground }

	PlayerState playerState = PlayerState.Stopped;
	PlayerCommands playbackControl;
	FocusState focusState = FocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;

	public abstract String getPlayAction();
	public abstract String getPauseAction();
	public abstract String getStopAction();
	public abstract String getSkipAction();
	public abstract String getRewindAction();
	abstract int getPlaybackMode();
	abstract int getPauseMode();
	protected abstract void onPlaybackReset();
	protected abstract void onPlaybackStarted();
	protected abstract void onPlaybackPaused();
	protected abstract void onPlaybackStopped();
	protected abstract void onTrackChanged(final String trackName);
	protected abstract void onTrackEvent(final String eventName, final long time);

	void play(final Intent intent) { throw new UnsupportedOperationException(); }
	void pause(final boolean fromUser) { throw new UnsupportedOperationException(); }
	void skip() { throw new UnsupportedOperationException(); }
	void stop() { throw new UnsupportedOperationException(); }
	void rewind() { throw new UnsupportedOperationException(); }
	void openUrl(final Intent intent) { throw new UnsupportedOperationException(); }
	void pauseIfPlaying() { throw new UnsupportedOperationException(); }
	void playIfPaused(final Intent intent) { throw new UnsupportedOperationException(); }
	void setPlayerState(final PlayerState state) { throw new UnsupportedOperationException(); }
	void updateNotification(final String text) { throw new UnsupportedOperationException(); }
	String getCurrentTitle() { throw new UnsupportedOperationException(); }
	void startPlayer() { throw new UnsupportedOperationException(); }
	void updatePlaybackState() { throw new UnsupportedOperationException(); }

	@Override
	public void onFocusLost(final boolean canDuck) { throw new UnsupportedOperationException(); }

	@Override
	public void onFocusGained() { throw new UnsupportedOperationException(); }
}
