package com.mivorio.dev654108.app713909;

// SKELETON: to be written in full (playback issue).
public final class PlayerCommands {
	public enum Command { PLAY, PAUSE, STOP, SEEK_TO }

	public final boolean isSupported(final Command command) {
		throw new UnsupportedOperationException();
	}

	public final void seekTo(final int msec) {
		throw new UnsupportedOperationException();
	}
}
