package com.syvefen.data;

import android.content.Context;

import com.google.gson.Gson;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.util.Cache;

import java.util.ArrayList;
import java.util.List;

public class MediaDataHolder {
    
	/**
	 * Data source of media items, such as tag, gallery etc
	 */
	public String source = null;
	
	/** Location - only available for locations grid */
	public Location location;
	
	/** Tag - only available for tag grids */
	public String tag;
	
	/** Media */
	public List<Media> data = new ArrayList<Media>();
	public Pagination pagination;

	public MediaDataHolder(String source) {
		this.source = source;
	}
	
	static MediaDataHolder load(Context cx, String source) {
        String json = Cache.load(cx, source);
        // A null from Gson, as for null input, falls back to an empty holder below.
        MediaDataHolder holder = new Gson().fromJson(json, MediaDataHolder.class);
        if (holder != null) {
            // blindly trim any cached data if exceeds library data
            int size = 15;
            // Keeps indexes below min(size - 1, 15): 20 cached items give 15, 10 give 9, none give
            // 0.
            int endIndex = Math.min(Math.max(0, holder.data.size() - 1), size);
            holder.data = holder.data.subList(0, endIndex);
            // Writes the trimmed list back so the cache matches what was loaded.
            save(cx, holder); // in case of > than library data
        } else {
            holder = new MediaDataHolder(source);
        }
        return holder;
    }

    static void save(Context cx, MediaDataHolder holder) {
        String json = new Gson().toJson(holder);
        Cache.save(cx, holder.source, json);
    }

    public static void clear(Context cx, String source) {
        Cache.clear(cx, source);
    }
	
}
