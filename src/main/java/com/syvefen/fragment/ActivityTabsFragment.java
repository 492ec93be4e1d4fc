/*
 * Hosts the two activity tabs. It clears web view cookies on creation, paints the window
 * background, sets up the toolbar, and attaches a ViewPager with a TabLayout. The tab to show
 * comes as a fragment argument from newInstance and is applied once, just before the pager's first
 * draw. On every resume it posts an event asking for an opaque status bar.
 */
package com.syvefen.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.free.R;
import com.syvefen.util.BusProvider;
import com.syvefen.util.ThemeUtils;

public class ActivityTabsFragment extends BaseFragment {
    public static String TAB_KEY = "showTab";

    /**
     * Tab titles, read by ActivityPagerAdapter for page count and labels; they must be filled
     * before the adapter is attached.
     */
    String[] titles;

    public static ActivityTabsFragment newInstance(int tab) {
        ActivityTabsFragment fragment = new ActivityTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_KEY, tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CookieSyncManager.createInstance(getActivity());
        // Every creation of this fragment removes all cookies from the app's web views and syncs,
        // so the web tabs start with no stored cookies.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        // The theme's windowBackground value is applied to the decor view so the window behind
        // this screen matches the theme.
        int windowBackgroundColor = ThemeUtils.getThemeAttrData(getActivity(), android.R.attr.windowBackground);
        getActivity().getWindow().getDecorView().setBackgroundColor(windowBackgroundColor);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().post(new SetStatusBarTransparencyEvent(false));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupViews(final View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar();
        setToolbarTitle(R.string.activity);

        // The titles are assigned before the adapter is created and set on the pager, because
        // getCount reads their length.
        titles = new String[] { getString(R.string.following), getString(R.string.you) };
        final ActivityPagerAdapter adapter = new ActivityPagerAdapter(this, getChildFragmentManager());

        final ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        // Tab setup and the starting tab wait for the first pre-draw, when the pager is laid out;
        // the listener removes itself so this runs only once.
        pager.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                pager.getViewTreeObserver().removeOnPreDrawListener(this);

                final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
                tabLayout.setupWithViewPager(pager);

                // Tab 0 is used only when the arguments lack the key; newInstance always sets it.
                int tab = 0;
                if (getArguments().containsKey(TAB_KEY)) {
                    tab = getArguments().getInt(TAB_KEY);
                }
                pager.setCurrentItem(tab);

                return true;
            }
        });
    }
}
