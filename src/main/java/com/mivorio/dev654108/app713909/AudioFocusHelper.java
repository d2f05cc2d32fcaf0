/*
 * Bridges system audio focus changes to an AudioFocusListener. requestFocus asks AudioManager for
 * focus on the music stream, with this object as the change callback, and later changes arrive in
 * onAudioFocusChange, which sorts them into lost-with-ducking, lost-without-ducking or regained.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	AudioFocusListener listener;

	 public AudioFocusHelper(final Context ctx, final AudioFocusListener listener) {
		 audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		 this.listener = listener;
	 }

	 /**
	  * Returns true only when focus is granted at once; any other result from requestAudioFocus
	  * gives false.
	  */
	 public final boolean requestFocus(final int durationHint) {
		 return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
			 // use the STREAM_MUSIC stream.
			 AudioManager.STREAM_MUSIC,
			 durationHint);
	 }

	 @Override
	 public final void onAudioFocusChange(final int focusChange) {
		if (listener != null) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// focus lost, but ducking is allowed
					listener.onFocusLost(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					// focus lost, ducking not allowed
					listener.onFocusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					// focus regained
					listener.onFocusGained();
					break;
				default:
					break;
			}
		}
	 }
}
