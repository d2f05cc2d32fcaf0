package com.mivorio.dev654108.app713909;

import android.os.Parcel;
import android.os.Parcelable;

// SKELETON: to be written in full (cache issue).
public final class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public AudioCacheMap() {}

	@Override public String getString(final String id) { throw new UnsupportedOperationException(); }
	@Override public void putBoolean(final String id, final boolean item) { throw new UnsupportedOperationException(); }
	@Override public void putInt(final String id, final int item) { throw new UnsupportedOperationException(); }
	@Override public void putIntWithType(final String id, final int item, final CacheItem.CacheState type) { throw new UnsupportedOperationException(); }
	@Override public void putString(final String id, final String item) { throw new UnsupportedOperationException(); }
	@Override public void putItem(final String id, final CacheItem.CacheState type) { throw new UnsupportedOperationException(); }
	@Override public boolean removeItem(final String id) { throw new UnsupportedOperationException(); }
	@Override public CacheItem.CacheState getItemType(final String id) { throw new UnsupportedOperationException(); }
	@Override public boolean hasItem(final String id) { throw new UnsupportedOperationException(); }
	@Override public CacheItem loadItem(final String id) { throw new UnsupportedOperationException(); }
	@Override public String getFileName(final String id) { throw new UnsupportedOperationException(); }
	@Override public String getPath(final String id) { throw new UnsupportedOperationException(); }
	@Override public void setListener(final CacheListener listener) { throw new UnsupportedOperationException(); }
	@Override public String getDirectory() { throw new UnsupportedOperationException(); }
	@Override public int describeContents() { return 0; }
	@Override public void writeToParcel(final Parcel out, final int flags) { throw new UnsupportedOperationException(); }

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override public AudioCacheMap createFromParcel(final Parcel in) { throw new UnsupportedOperationException(); }
		@Override public AudioCacheMap[] newArray(final int size) { return new AudioCacheMap[size]; }
	};
}
