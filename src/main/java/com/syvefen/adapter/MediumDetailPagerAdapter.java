/*
 * Pages through media details with one MediumDetailFragment per item of a MediaDataHolder's list,
 * built on demand by the state-saving pager adapter. Only the page at the initial index gets the
 * initial flag and the thumbnail URL. addItems appends to the holder's list, saves the holder
 * through DataProvider and refreshes the pager. setPrimaryItem records the fragment on screen for
 * getCurrentFragment.
 */
package com.syvefen.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.syvefen.data.DataProvider;
import com.syvefen.data.MediaDataHolder;
import com.syvefen.fragment.MediumDetailFragment;
import com.syvefen.model.Media;

import java.util.List;

public class MediumDetailPagerAdapter extends FragmentStatePagerAdapter {
    private MediaDataHolder mMediaDataHolder;
    private int mInitialFragment;
    private String mThumbnailUrl;
    private MediumDetailFragment mCurrentFragment;
    private Context mContext;

    public MediumDetailPagerAdapter(Context context,
                                    FragmentManager fm,
                                    MediaDataHolder mediaDataHolder,
                                    int initialFragment,
                                    String thumbnailUrl) {
        super(fm);
        mMediaDataHolder = mediaDataHolder;
        mInitialFragment = initialFragment;
        mThumbnailUrl = thumbnailUrl;
        mContext = context;
    }

    /**
     * Affects only fragments created after this call. Pages already built keep the values they
     * were given.
     */
    public void setInitialFragment(int initialFragment) {
        mInitialFragment = initialFragment;
    }

    /**
     * New pages appear after the notify. Existing positions keep their fragments because items are
     * only ever added at the end.
     */
    public void addItems(List<Media> list) {
        mMediaDataHolder.data.addAll(list);
        DataProvider.getInstance().save(mContext, mMediaDataHolder);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return MediumDetailFragment.newInstance(
                mMediaDataHolder.data.get(position),
                mInitialFragment == position,
                mInitialFragment == position ? mThumbnailUrl : null);
    }

    @Override
    public int getCount() {
        return mMediaDataHolder.data.size();
    }

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    public MediumDetailFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast holds because getItem only creates MediumDetailFragment pages.
        mCurrentFragment  = ((MediumDetailFragment) object);
    }

    /**
     * Returns the holder's own list, not a copy.
     */
    public List<Media> getAll() {
        return mMediaDataHolder.data;
    }

    public MediaDataHolder getDataHolder() {
        return mMediaDataHolder;
    }
}
