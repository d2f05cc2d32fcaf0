/*
 * Two callbacks, one for each direction of an audio focus change, with canDuck passed on loss.
 */
package com.mivorio.dev654108.app713909;

/**
 * Told by AudioFocusHelper when the music stream loses or regains audio focus.
 */
public interface AudioFocusListener {
	public void onFocusLost(final boolean canDuck);
	public void onFocusGained();
}
