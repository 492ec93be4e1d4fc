/*
 * Keeps cached feeds in a map keyed by feed key, shared through getInstance, with disk as a second
 * tier. load looks in memory, then on disk, then makes an empty feed; it stores what it finds in
 * the map and returns a copy. save updates the map but writes to disk only for the "feed_cache"
 * key. clear deletes that key's disk file when it is in memory, then empties the map.
 */
package com.syvefen.cache;

import android.content.Context;

import java.util.HashMap;

public class CacheManager {
    private static CacheManager instance = null;

    private HashMap<String, CachedFeed> cacheMap;

    public CacheManager() {
        cacheMap = new HashMap<>();
    }

    public static CacheManager getInstance() {
        if (CacheManager.instance == null) {
            CacheManager.instance = new CacheManager();
        }
        return CacheManager.instance;
    }

    private void put(CachedFeed cachedFeed) {
        if (cacheMap.containsKey(cachedFeed.key)) {
            cacheMap.remove(cachedFeed.key);
        }
        cacheMap.put(cachedFeed.key, cachedFeed);
    }

    public void save(Context context, CachedFeed cachedFeed) {
        put(cachedFeed);
        if (cachedFeed.key.equals("feed_cache")) {
            CachedFeed.toDisk(context, cachedFeed);
        }
    }

    public synchronized CachedFeed load(Context context, String key) {
        CachedFeed cachedFeed = cacheMap.get(key);
        if (cachedFeed == null) {
            cachedFeed = CachedFeed.fromDisk(context, key);
            if (cachedFeed == null) {
                cachedFeed = new CachedFeed(key);
            }
            put(cachedFeed);
        }
        // The copy gets its own media list, so callers can add or remove items without changing
        // the cached feed; the Media objects and the pagination are still shared with the cached
        // one.
        return copy(cachedFeed);
    }

    private CachedFeed copy(CachedFeed cachedFeed) {
        CachedFeed copy = new CachedFeed(cachedFeed.key);
        copy.tag = cachedFeed.tag;
        copy.location = cachedFeed.location;
        copy.media.addAll(cachedFeed.media);
        copy.pagination = cachedFeed.pagination;
        return copy;
    }

    public void clear(Context context) {
        if (cacheMap.get("feed_cache") != null) {
            CachedFeed.delete(context, cacheMap.get("feed_cache").key);
        }
        cacheMap.clear();
    }
}
