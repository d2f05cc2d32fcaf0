/*
 * Mutable record of one cached download, with an enum for the stages it can be in.
 */
package com.mivorio.dev654108.app713909;

/**
 * What the cache holds for one URL: the local path, whether it has been downloaded, the track's
 * duration, and the item's state.
 */
public final class CacheItem {
	public enum CacheState {
		NONE,
		QUEUED,
		DOWNLOADING,
		DOWNLOADED,
		READY,
		CANCELLED,
		ERROR
	}

	public String path = "";
	public boolean downloaded;
	public int duration;
	public CacheState state = CacheState.NONE;

	/**
	 * Each call returns a new object holding the defaults: empty path, not downloaded, duration 0,
	 * state NONE.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
