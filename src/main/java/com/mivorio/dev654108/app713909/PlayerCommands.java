/*
 * Wraps the current MediaPlayer with the one flag that says whether the track is live, so callers
 * ask isSupported before a command and seekTo refuses a live stream.
 */
package com.mivorio.dev654108.app713909;

import android.media.MediaPlayer;

/**
 * What the current player can do with its track. A live stream has no fixed timeline, so it
 * plays, pauses and stops but cannot SEEK_TO.
 */
public final class PlayerCommands {
	public enum Command { PLAY, PAUSE, STOP, SEEK_TO }

	private final MediaPlayer player;
	private final boolean live;

	PlayerCommands(final MediaPlayer player, final boolean live) {
		this.player = player;
		this.live = live;
	}

	public final boolean isSupported(final Command command) {
		// Example: SEEK_TO on a live stream gives false; every other command, and SEEK_TO
		// otherwise, gives true.
		return command != Command.SEEK_TO || !live;
	}

	/**
	 * Moves playback to msec from the start of the track; a live stream stays where it is.
	 */
	public final void seekTo(final int msec) {
		// A refused seek is silently ignored rather than reported.
		if (isSupported(Command.SEEK_TO)) {
			player.seekTo(msec);
		}
	}
}
