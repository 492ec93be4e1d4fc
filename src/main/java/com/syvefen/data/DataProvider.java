/*
 * Keeps an in-memory map from source key to a media holder and hands out copies. get fills a
 * missing entry from the disk cache through MediaDataHolder.load, or uses an empty holder if that
 * returns null. save replaces the entry and also writes it to disk, but only for FEED. clear
 * deletes the feed's disk cache and empties the map.
 */
package com.syvefen.data;

import android.content.Context;

import java.util.HashMap;

/**
 * A simple data provider for sharing {@link com.syvefen.model.Media} data with activities.
 */

public class DataProvider {
	
	/**
	 * Each key names one grid's cache; save writes only FEED to disk.
	 */
	public static final String FEED = "feed_cache";
    public static final String USER_GRID = "user_grid_cache";
    public static final String WHATS_HOT_GRID = "whatshot_grid_cache";
    public static final String TAG_GRID = "tag_grid_cache";
    public static final String LOCATIONS_GRID = "locations_grid_cache";
    public static final String NEARBY_GRID = "nearby_grid_cache";
    public static final String LIKES_GRID = "likes_grid_cache";
    public static final String OTHER = "other";
	
	private static DataProvider mInstance = null;
	
	private HashMap<String, MediaDataHolder> data = new HashMap<String, MediaDataHolder>();

	public static DataProvider getInstance() {
		if (mInstance == null) { 
			mInstance = new DataProvider();
		}
		
        return mInstance;
    }
	
	private void set(MediaDataHolder mediaDataHolder) {	
		if (data.containsKey(mediaDataHolder.source))
			data.remove(mediaDataHolder.source);
	        
		data.put(mediaDataHolder.source, mediaDataHolder);
	}
    
    public void save(Context context, MediaDataHolder mediaDataHolder) {
        set(mediaDataHolder);
        if (mediaDataHolder.source.equals(FEED)) {
            MediaDataHolder.save(context, mediaDataHolder);
        }
    }
	
	public synchronized MediaDataHolder get(Context context, String source) {
		MediaDataHolder mediaDataHolder = data.get(source);
        if (mediaDataHolder == null) {
            mediaDataHolder = MediaDataHolder.load(context, source);
            if (mediaDataHolder == null) {
                mediaDataHolder = new MediaDataHolder(source);
            }
            set(mediaDataHolder);
        }
		// The copy gets its own list but shares the Media, Location and Pagination objects. Adding
		// or removing items on it leaves the cached list unchanged.
		return copy(mediaDataHolder);
	}

    private MediaDataHolder copy(MediaDataHolder mediaDataHolder) {
        MediaDataHolder holder = new MediaDataHolder(mediaDataHolder.source);
		holder.tag = mediaDataHolder.tag;
        holder.location = mediaDataHolder.location;
        holder.data.addAll(mediaDataHolder.data);
        holder.pagination = mediaDataHolder.pagination;
        return holder;
    }

    public void clear(Context context) {
        if (data.get(FEED) != null) {
            MediaDataHolder.clear(context, data.get(FEED).source);
        }
        data.clear();
    }
	
}
