/*
 * Callback through which a track's metadata, once read, is handed to an interested listener.
 */
package com.mivorio.dev654108.app713909;

/**
 * Told on the main thread once a track's metadata has been read.
 */
public interface AudioMetadataListener {
	public void onMetadataLoaded(final AudioMetadata metadata);
}
