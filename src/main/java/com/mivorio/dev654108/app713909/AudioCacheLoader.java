/*
 * Runs on the IntentService worker thread, one intent at a time: read the file, then send exactly
 * one broadcast whose action gives the outcome, always carrying the requested file name.
 */
package com.mivorio.dev654108.app713909;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an AudioCacheMap from the app's private file EXTRA_FILENAME and broadcasts LOADED with the
 * file name and the map in EXTRA_AUDIO_CACHE, or ERROR / CANCELLED with the file name. A file that
 * was never saved is an ERROR.
 */
public class AudioCacheLoader extends IntentService {
	/**
	 * Extra keys shared with AudioCacheSaver, so a file name and a map travel under the same keys
	 * in both directions.
	 */
	private final static String EXTRA_AUDIO_CACHE = "com.mivorio.dev654108.app713909.extra.AUDIO_CACHE";
	private final static String EXTRA_FILENAME = "com.mivorio.dev654108.app713909.extra.FILENAME";

	private final static String BROADCAST_LOADED = "com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.LOADED";
	private final static String BROADCAST_ERROR = "com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.ERROR";
	private final static String BROADCAST_CANCELLED = "com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.CANCELLED";

	/** Set by onDestroy on the main thread and read on the worker thread. */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// A null or empty file name skips reading entirely and is reported as ERROR.
		final AudioCacheMap cache = filename != null && filename.length() > 0 ? load(filename) : null;
		final Intent broadcast = new Intent();
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		// As in FileDownloader, a service stopped during the work reports CANCELLED.
		if (cancelled) {
			broadcast.setAction(BROADCAST_CANCELLED);
		} else if (cache != null) {
			broadcast.setAction(BROADCAST_LOADED);
			// The map travels as a Parcelable; its listener is not carried.
			broadcast.putExtra(EXTRA_AUDIO_CACHE, cache);
		} else {
			broadcast.setAction(BROADCAST_ERROR);
		}
		sendBroadcast(broadcast);
	}

	/** Reads the cache from the private file; null when that fails. */
	private AudioCacheMap load(final String filename) {
		// try-with-resources closes the stream on every path; a missing file makes openFileInput
		// throw FileNotFoundException, an IOException, so load returns null.
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)))) {
			return AudioCacheMap.readFrom(in);
		} catch (final IOException | IllegalArgumentException e) {
			// IllegalArgumentException: a damaged file names no CacheState.
			e.printStackTrace();
			return null;
		}
	}
}
