package com.mivorio.dev654108.app713909;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

// SKELETON: to be written in full (playback issue).
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener, AudioFocusListener {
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
