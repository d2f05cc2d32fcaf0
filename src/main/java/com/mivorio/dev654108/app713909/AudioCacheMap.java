/*
 * Every setter goes through item(), which creates an entry for an unknown URL, while getters never
 * create one and answer "", NONE or an empty item instead. writeTo/readFrom and
 * writeToParcel/CREATOR use the same field order: count, then key, path, downloaded flag, duration
 * and state name per item. Download file names and folders are derived from the URL and the app's
 * cache folder, not stored.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The download cache: one CacheItem per URL. It travels in intents as a Parcelable, and
 * AudioCacheSaver / AudioCacheLoader store it in a private file through writeTo / readFrom.
 * Only putItem and putIntWithType tell the listener; the other setters change an item silently.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	/** A cache with no items. AudioCacheService replaces it with a fresh map on creation. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/** The folder, under the app's cache folder, that downloads go to. */
	private static final String DIRECTORY = "audio";

	/**
	 * Keyed by URL; only item() adds entries.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<>();
	/**
	 * Not written by writeTo or writeToParcel, so a map read back has no listener until
	 * setListener is called.
	 */
	private CacheListener listener;

	public AudioCacheMap() {}

	/** Returns the item stored for id, creating an empty one if there is none. */
	private CacheItem item(final String id) {
		CacheItem item = items.get(id);
		if (item == null) {
			item = CacheItem.empty();
			items.put(id, item);
		}
		return item;
	}

	private void notifyStored(final String id, final CacheItem.CacheState type) {
		if (listener != null) {
			listener.onItemStored(id, type);
		}
	}

	/** The local path stored with putString, or "" when there is none. */
	@Override
	public String getString(final String id) {
		final CacheItem item = items.get(id);
		return item != null ? item.path : "";
	}

	/** Stores whether the item's file has been downloaded. */
	@Override
	public void putBoolean(final String id, final boolean item) {
		item(id).downloaded = item;
	}

	/** Stores the item's duration. */
	@Override
	public void putInt(final String id, final int item) {
		item(id).duration = item;
	}

	@Override
	public void putIntWithType(final String id, final int item, final CacheItem.CacheState type) {
		final CacheItem cacheItem = item(id);
		cacheItem.duration = item;
		cacheItem.state = type;
		// Told only after both the duration and the state are set, so the listener sees the
		// finished item.
		notifyStored(id, type);
	}

	/** Stores the item's local path. */
	@Override
	public void putString(final String id, final String item) {
		item(id).path = item;
	}

	@Override
	public void putItem(final String id, final CacheItem.CacheState type) {
		item(id).state = type;
		notifyStored(id, type);
	}

	/** Removes the item; true when there was one. */
	@Override
	public boolean removeItem(final String id) {
		// Does not tell the listener and touches no file on disk.
		return items.remove(id) != null;
	}

	@Override
	public CacheItem.CacheState getItemType(final String id) {
		final CacheItem item = items.get(id);
		// An unknown URL reads as NONE rather than null.
		return item != null ? item.state : CacheItem.CacheState.NONE;
	}

	@Override
	public boolean hasItem(final String id) {
		// True even for an entry that a putBoolean or putInt alone created.
		return items.containsKey(id);
	}

	/** The stored item, or an empty one for an unknown id. */
	@Override
	public CacheItem loadItem(final String id) {
		final CacheItem item = items.get(id);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The URL's file name, prefixed with the URL's hash so that two URLs ending in the same name
	 * get different files.
	 */
	@Override
	public String getFileName(final String id) {
		// A negative hash is printed unsigned, e.g. -1 gives "ffffffff"; URLUtil.guessFileName
		// supplies the name part from the URL.
		return Integer.toHexString(id.hashCode()) + "_" + URLUtil.guessFileName(id, null, null);
	}

	@Override
	public String getPath(final String id) {
		return new File(getDirectory(), getFileName(id)).getPath();
	}

	@Override
	public void setListener(final CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * A folder for downloads in the external cache folder, or in the internal one when external
	 * storage is not available. It may not exist yet: AudioCacheService creates it.
	 */
	@Override
	public String getDirectory() {
		// Uses the application context, so a path can be built without an activity.
		final Context context = MivorioApplication.getAppContext();
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, DIRECTORY).getPath();
	}

	/** Writes the items to a stream in the form readFrom reads. */
	void writeTo(final DataOutputStream out) throws IOException {
		// The count comes first so readFrom knows how many records follow.
		out.writeInt(items.size());
		for (final Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeBoolean(item.downloaded);
			out.writeInt(item.duration);
			out.writeUTF(item.state.name());
		}
	}

	/** Reads a cache written by writeTo. */
	static AudioCacheMap readFrom(final DataInputStream in) throws IOException {
		final AudioCacheMap map = new AudioCacheMap();
		// A zero or negative count gives an empty map.
		for (int i = in.readInt(); i > 0; i--) {
			final CacheItem item = map.item(in.readUTF());
			item.path = in.readUTF();
			item.downloaded = in.readBoolean();
			item.duration = in.readInt();
			// An unknown state name throws IllegalArgumentException, which AudioCacheLoader
			// catches.
			item.state = CacheItem.CacheState.valueOf(in.readUTF());
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Writes the items; the listener stays behind. */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Must match the reads in CREATOR field for field; the downloaded flag is written as 1 or
		// 0.
		out.writeInt(items.size());
		for (final Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeInt(item.downloaded ? 1 : 0);
			out.writeInt(item.duration);
			out.writeString(item.state.name());
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in) {
			final AudioCacheMap map = new AudioCacheMap();
			for (int i = in.readInt(); i > 0; i--) {
				final CacheItem item = map.item(in.readString());
				item.path = in.readString();
				item.downloaded = in.readInt() != 0;
				item.duration = in.readInt();
				item.state = CacheItem.CacheState.valueOf(in.readString());
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};
}
