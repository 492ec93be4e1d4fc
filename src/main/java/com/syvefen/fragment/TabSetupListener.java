/*
 * Links NearbyFragment's TabLayout to its ViewPager just before the pager's first draw, after its
 * adapter is set.
 */
package com.syvefen.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syvefen.free.R;

class TabSetupListener implements ViewTreeObserver.OnPreDrawListener {

    final NearbyFragment fragment;
    final View view;

    TabSetupListener(NearbyFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so the link is made only once; returning true lets
        // the draw go ahead.
        fragment.viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(fragment.viewPager);
        return true;
    }
}
