/*
 * Supplies the nearby pager's three tabs from a fixed array filled once in the constructor, so
 * getItem always returns the same instances. Positions are media, users and places, in the same
 * order as NearbyFragment.tabTitles, which the parent must fill in before titles are asked for.
 */
package com.syvefen.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class NearbyPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments = new Fragment[3];
    final NearbyFragment parent;

    public NearbyPagerAdapter(NearbyFragment fragment, FragmentManager manager) {

        super(manager);

        this.parent = fragment;

        fragments[0] = NearbyMediaFragment.newInstance();
        fragments[1] = NearbyUsersFragment.newInstance();
        fragments[2] = NearbyPlacesFragment.newInstance();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments[i];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This reads the parent's array by position; it needs tabTitles to be set and to have at
        // least getCount() entries.
        return this.parent.tabTitles[position];
    }


}
