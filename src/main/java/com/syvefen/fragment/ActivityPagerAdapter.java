/*
 * Pager adapter for the activity screen. Its two tabs are each a NewsFragment pointed at a
 * different path under Config.WEB_BASE. Page count and titles come from the host fragment's titles
 * array.
 */
package com.syvefen.fragment;

import com.syvefen.Config;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class ActivityPagerAdapter extends FragmentPagerAdapter {
    final ActivityTabsFragment host;

    public ActivityPagerAdapter(ActivityTabsFragment host, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.host = host;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null, so titles must not hold more than two entries.
        switch (i) {
            case 0:
                fragment = NewsFragment.newInstance(Config.WEB_BASE + "/api/v1/news/");
                break;
            case 1:
                fragment = NewsFragment.newInstance(Config.WEB_BASE + "/api/v1/news/inbox/");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The host fills titles in setupViews before this adapter is created, so it is set by the
        // time the pager asks for the count.
        return host.titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return host.titles[position];
    }
}
