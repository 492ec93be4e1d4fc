/*
 * Holds a feed snapshot (pagination, media, key, tag, location), with static helpers that read,
 * write and delete its Gson JSON through CacheFiles under the feed's key. Reading trims the media
 * list and writes the trimmed result straight back.
 */
package com.syvefen.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.util.CacheFiles;

import java.util.ArrayList;
import java.util.List;

public class CachedFeed {
    public Pagination pagination;
    public List<Media> media;
    public String key;
    public String tag;
    public Location location;

    public CachedFeed(String key) {
        media = new ArrayList<>();
        this.key = key;
    }

    static CachedFeed fromDisk(Context context, String key) {
        String cache = CacheFiles.readCacheFile(context, key);
        CachedFeed cachedFeed = new Gson().fromJson(cache, CachedFeed.class);
        // A null parse result or a null media list yields an empty feed under the requested key,
        // and that feed is not written back.
        if (cachedFeed == null || cachedFeed.media == null) {
            cachedFeed = new CachedFeed(key);
        } else {
            // keep at most 15 items, leaving out the last one, and store the trimmed feed again
            int hi = Math.max(0, cachedFeed.media.size() - 1);
            int lo = Math.min(hi, 15);
            cachedFeed.media = cachedFeed.media.subList(0, lo);
            toDisk(context, cachedFeed);
        }
        return cachedFeed;
    }

    static void toDisk(Context context, CachedFeed cachedFeed) {
        String json = new Gson().toJson(cachedFeed);
        CacheFiles.writeCacheFile(context, cachedFeed.key, json);
    }

    public static void delete(Context context, String key) {
        CacheFiles.deleteCacheFile(context, key);
    }
}
