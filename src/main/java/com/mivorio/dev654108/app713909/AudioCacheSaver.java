/*
 * Runs on the IntentService worker thread: the map arrives as a Parcelable extra, is written with
 * writeTo, and exactly one broadcast names the file and the outcome. MODE_PRIVATE replaces any
 * earlier contents, so each save holds one whole map that AudioCacheLoader reads back.
 */
package com.mivorio.dev654108.app713909;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in EXTRA_AUDIO_CACHE to the app's private file EXTRA_FILENAME and
 * broadcasts SAVED, ERROR or CANCELLED with that file name.
 */
public class AudioCacheSaver extends IntentService {
	/**
	 * Extra keys shared with AudioCacheLoader.
	 */
	private final static String EXTRA_AUDIO_CACHE = "com.mivorio.dev654108.app713909.extra.AUDIO_CACHE";
	private final static String EXTRA_FILENAME = "com.mivorio.dev654108.app713909.extra.FILENAME";

	private final static String BROADCAST_SAVED = "com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.SAVED";
	private final static String BROADCAST_ERROR = "com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.ERROR";
	private final static String BROADCAST_CANCELLED = "com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.CANCELLED";

	/** Set by onDestroy on the main thread and read on the worker thread. */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Rebuilt through AudioCacheMap.CREATOR, so the map arrives without a listener.
		final AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		// save runs only with a non-empty file name and a map; anything missing is reported as
		// ERROR.
		final boolean saved = filename != null && filename.length() > 0 && cache != null && save(cache, filename);
		final Intent broadcast = new Intent();
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		// As in FileDownloader, a service stopped during the work reports CANCELLED.
		if (cancelled) {
			broadcast.setAction(BROADCAST_CANCELLED);
		} else {
			broadcast.setAction(saved ? BROADCAST_SAVED : BROADCAST_ERROR);
		}
		sendBroadcast(broadcast);
	}

	/** Writes the cache to the private file; false when that fails. */
	private boolean save(final AudioCacheMap cache, final String filename) {
		// Closing flushes the buffer; an IOException from writing or closing is caught and
		// reported as false.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)))) {
			cache.writeTo(out);
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
