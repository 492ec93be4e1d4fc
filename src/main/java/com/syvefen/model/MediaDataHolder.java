/*
 * Caches one source's media list as JSON. Save writes every public field under the holder's
 * source, and load rebuilds a holder from the JSON stored under that same key.
 */
package com.syvefen.model;

import android.content.Context;

import com.google.gson.Gson;
import com.syvefen.util.Cache;

import java.util.ArrayList;
import java.util.List;

public class MediaDataHolder {

    /**
     * Each constant is a cache key passed as source, naming one stored list.
     */
    public static final String WHATS_HOT_GRID = "whatshot_grid_cache";
    public static final String NEARBY_GRID = "nearby_grid_cache";
    public static final String LIKES_GRID = "likes_grid_cache";
    public static final String FEED = "feed_cache";
    public static final String USER_GRID = "user_grid_cache";
    public static final String TAG_GRID = "tag_grid_cache";
    public static final String OTHER = "other";

    public String source;
    public Pagination pagination;
    /**
     * Starts empty for holders built through the constructor.
     */
    public List<Media> data = new ArrayList<>();
    public String tag;

    public MediaDataHolder(String source) {
        this.source = source;
    }

    public static MediaDataHolder load(Context context, String source) {
        String json = Cache.load(context, source);
        return new Gson().fromJson(json, MediaDataHolder.class);
    }

    public static void save(Context context, MediaDataHolder holder) {
        // The key comes from holder.source, so only load with that same source reads this back.
        Cache.save(context, holder.source, new Gson().toJson(holder));
    }

    public static void clear(Context context, String source) {
        Cache.clear(context, source);
    }

}
