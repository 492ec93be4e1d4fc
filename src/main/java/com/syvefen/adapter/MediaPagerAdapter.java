/*
 * Serves a swipeable set of detail pages, one MediumDetailFragment for each item in a shared
 * CachedFeed. selectedIndex marks the page that was opened, which alone receives the thumbnail
 * URL. setPrimaryItem records the page in front so callers can reach it through
 * getCurrentFragment.
 */
package com.syvefen.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.fragment.MediumDetailFragment;
import com.syvefen.model.Media;

import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private int selectedIndex;

    private CachedFeed cache;
    private Context context;
    private String thumbnailUrl;

    private MediumDetailFragment currentFragment;

    public MediaPagerAdapter(Context context, FragmentManager fm, CachedFeed cache, int selectedIndex, String thumbnailUrl) {
        super(fm);
        this.context = context;
        this.cache = cache;
        this.selectedIndex = selectedIndex;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * getItem reads this only when it builds a fragment, so fragments that already exist keep the
     * flag they were built with.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Appends without checking for items already present, saves the whole cache and refreshes the
     * page count.
     */
    public void addMedia(List<Media> media) {
        cache.media.addAll(media);
        CacheManager.getInstance().save(context, cache);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the page at selectedIndex gets the selected flag and the thumbnail URL. Every
        // other page gets false and null.
        return MediumDetailFragment.newInstance(cache.media.get(position), selectedIndex == position, selectedIndex == position ? thumbnailUrl : null);
    }

    @Override
    public int getCount() {
        return cache.media.size();
    }

    /**
     * Stays null until setPrimaryItem has run once.
     */
    public MediumDetailFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the fragment it built in getItem, which is why the cast to
        // MediumDetailFragment holds.
        currentFragment = (MediumDetailFragment) object;
    }

    public CachedFeed getCache() {
        return cache;
    }
}
