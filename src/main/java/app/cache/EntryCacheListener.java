/*
 * Declares callbacks for cache entry events such as adds, reads, writes, stores, load errors,
 * expiry and eviction, plus lookup, removal and clearing by integer cache id.
 */
package app.cache;

import app.model.CacheEntry;

public interface EntryCacheListener {
  void onEntryWritten(CacheEntry entry, long time);

  void onEntryRead(CacheEntry entry, long time);

  void onEntryAdded(CacheEntry entry);

  void onEntryError(CacheEntry entry, Throwable error);

  void clear();

  void onEntryEvicted(CacheEntry entry);

  CacheEntry getEntry(int cacheId);

  void onEntryStored(CacheEntry entry, long time, String file, String data);

  void onEntryLoadFailed(CacheEntry entry, Throwable error, long time);

  void onEntryExpired(CacheEntry entry, long time);

  /**
   * Unlike the other mutators here, removal reports its outcome as a boolean.
   */
  boolean remove(int cacheId);
}
