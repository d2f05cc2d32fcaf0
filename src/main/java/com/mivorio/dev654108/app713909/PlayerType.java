/*
 * Lists the two ways a track can be played; as values are stored by name, renaming a constant
 * breaks the stored choice.
 */
package com.mivorio.dev654108.app713909;

/**
 * How the player plays a track: STREAM plays it from its address, DOWNLOAD downloads it to the
 * cache first and then plays the local file. Stored by name under DEFAULT_PLAY_MODE.
 */
public enum PlayerType {
	STREAM,
	DOWNLOAD
}
