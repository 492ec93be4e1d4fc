/*
 * Supplies a two-page search pager, building a people-results fragment and a tag-results fragment
 * and taking the page count and titles from the activity's pageTitles list.
 */
package com.syvefen.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.syvefen.fragment.search.TagSearchFragment;
import com.syvefen.fragment.search.UserSearchFragment;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    final SearchActivity activity;

    public SearchPagerAdapter(SearchActivity activity, FragmentManager mgr) {
        super(mgr);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count and the titles both come from pageTitles, while getItem builds fragments only
        // for positions 0 and 1.
        return activity.pageTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment yet for a position, so
        // each page's fragment is normally built once and then reused.
        Fragment fragment = null;

        switch (position) {
            case 0:
                // Position 0 shows the people results and position 1 the tag results, in the
                // order of pageTitles. Each new fragment gets an empty argument bundle.
                fragment = new UserSearchFragment();
                break;
            case 1:
                fragment = new TagSearchFragment();
                break;
        }

        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.pageTitles.get(position);
    }
}
