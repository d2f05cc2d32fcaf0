/*
 * Audio service for the soundboard that maps intent actions onto the playback methods it inherits
 * from AudioService. onStartCommand dispatches each recognised action. play restarts a sound that
 * is already playing from position zero before passing the call on. onPrepared marks the player as
 * playing, updates the notification and starts playback. Binding returns a ServiceBinder that
 * wraps this service.
 */
package com.mivorio.dev654108.app713909;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	/**
	 * The action getters below return these strings, and onStartCommand matches incoming actions
	 * against them.
	 */
	public static final String PLAY_ACTION = "com.mivorio.dev654108.app713909.soundboard.action.PLAY";
	public static final String PAUSE_ACTION = "com.mivorio.dev654108.app713909.soundboard.action.PAUSE";
	public static final String STOP_ACTION = "com.mivorio.dev654108.app713909.soundboard.action.STOP";
	public static final String SKIP_ACTION = "com.mivorio.dev654108.app713909.soundboard.action.SKIP";
	public static final String REWIND_ACTION = "com.mivorio.dev654108.app713909.soundboard.action.REWIND";
	
	@Override
	public final String getPlayAction() {
		return PLAY_ACTION;
	}

	@Override
	public final String getPauseAction() {
		return PAUSE_ACTION;
	}
	
	@Override
	public final String getStopAction() {
		return STOP_ACTION;
	}
	
	@Override
	public final String getSkipAction() {
		return SKIP_ACTION;
	}
	
	@Override
	public final String getRewindAction() {
		return REWIND_ACTION;
	}
	
	@Override
	final void play(Intent intent) {
		// Restart the sound from the beginning when it is already playing
		if(playerState == PlayerState.Playing) {
			// Seeking to 0 first makes a repeated play start the sound over. When seeking is
			// unsupported, super.play runs with the position unchanged.
			if(playbackControl != null && playbackControl.isSupported(PlayerCommands.Command.SEEK_TO)) {
				playbackControl.seekTo(0);
			}
		}
		
		super.play(intent);
	}
	
	@Override
	final int getPlaybackMode() {
		return PLAYBACK_MODE_SINGLE;
	}

	@Override
	final int getPauseMode() {
		return PAUSE_MODE_TOGGLE;
	}
	
	/**
	 * The playback and track hooks take no action in this service.
	 */
	@Override
	protected final void onPlaybackReset() {
		
	}
	
	@Override
	protected final void onPlaybackStarted() {
		
	}
	
	@Override
	protected final void onPlaybackPaused() {
		
	}

	@Override
	protected final void onPlaybackStopped() {
		
	}
	
	@Override
	protected final void onTrackChanged(final String trackName) {
		
	}

	@Override
	protected final void onTrackEvent(final String eventName, final long time) {
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<SoundboardService>(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored, and an unknown action falls through every branch without
		// effect.
		if(intent != null) {
			final String action = intent.getAction();
	        if(PLAY_ACTION.equals(action)) {
	        	play(intent);
	        }
	        else if(PAUSE_ACTION.equals(action)) {
	        	pause(true);
	        }
	        else if(SKIP_ACTION.equals(action)) {
	        	skip();
	        }
	        else if(STOP_ACTION.equals(action)) {
	        	stop();
	        }
	        else if(REWIND_ACTION.equals(action)) {
	        	rewind();
	        }
	        else if("com.mivorio.dev654108.app713909.soundboard.action.URL".equals(action)) {
	        	// This action and the two after it are matched by literal strings that have no
	        	// constant or getter.
	        	openUrl(intent);
	        }
	        else if("com.mivorio.dev654108.app713909.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
	        	pauseIfPlaying();
	        }
	        else if("com.mivorio.dev654108.app713909.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
	        	playIfPaused(intent);
	        }
		}
		
		// START_NOT_STICKY stops the system from recreating the service after it is killed unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		setPlayerState(PlayerState.Playing);
		// The notification text is the current title followed by the playing string in
		// parentheses.
		updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	@Override
	final void updatePlaybackState() {
		// Focus is requested only when it is not already held. focusState becomes Foreground only
		// when the request succeeds and otherwise keeps its previous value.
		if(focusState != FocusState.Foreground) {
			if(audioFocusHelper != null) {
				if(audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
					focusState = FocusState.Foreground;
			}
		}
	}
}
