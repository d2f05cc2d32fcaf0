/*
 * Key-value storage for cache entries addressed by id: typed puts, lookups of an entry's state,
 * presence and full CacheItem, removal, file locations, and one listener that is told whenever an
 * item is stored with its state.
 */
package com.mivorio.dev654108.app713909;

/**
 * Entries are addressed by string id. The listener is told the id and CacheState of each stored
 * item.
 */
public interface CacheStore {
	public interface CacheListener {
		public abstract void onItemStored(final String id, final CacheItem.CacheState type);
	}
	
	public String getString(final String id);
	public void putBoolean(final String id, final boolean item);
	public void putInt(final String id, final int item);
	public void putIntWithType(final String id, final int item, final CacheItem.CacheState type) ;
	public void putString(final String id, final String item);
	public void putItem(final String id,  final CacheItem.CacheState type);
	public boolean removeItem(final String id);
	 
	public CacheItem.CacheState getItemType(final String id);
	public boolean hasItem(final String id);
	public CacheItem loadItem(final String id);
	 
	public String getFileName(final String id);
	public String getPath(final String id);
	public void setListener(final CacheListener listener);
	public String getDirectory();
}
