/*
 * A WebViewFragment that shows one activity web feed, taking its URL from newInstance as the "url"
 * argument. On creation it sets 4dp padding fields and builds an injected JavaScript string. The
 * script hides friend-request elements and, under the dark theme, also recolours thumbnails, text,
 * links, timestamps and group borders with theme colors. When the web view is configured,
 * landscape halves its text size, and APIs before JELLY_BEAN_MR1 get a toolbar added above the
 * page.
 */
package com.syvefen.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.free.R;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

public class NewsFragment extends WebViewFragment {
    public static NewsFragment newInstance(String url) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single value from AppUtils.dpToPx(4) goes into all four padding fields.
        final int defaultPadding = AppUtils.dpToPx(4);
        paddingLeft = defaultPadding;
        paddingTop = defaultPadding;
        paddingRight = defaultPadding;
        paddingBottom = defaultPadding;
        // Each snippet walks its element collection backwards with while(l--), visiting every
        // element from last to first and stopping when the count reaches zero; re-declaring l with
        // var in later snippets is legal JavaScript.
        injectedScript = "var friendRequests = document.getElementsByClassName(\"friend-requests\"), l = friendRequests.length; while(l--) {friendRequests[l].style.display = \"none\";}";
        if (Preferences.isDarkTheme(getActivity())) { // white text on dark background
            // Theme colors become hex strings through AppUtils.toHexColor so they can be spliced
            // into the script's style assignments.
            final String dividerColor = AppUtils.toHexColor(ThemeUtils.getThemeAttrData(getActivity(), R.attr.dividerColor));
            final String backgroundColor = AppUtils.toHexColor(getResources().getColor(android.R.color.black));
            final String usernameColor = AppUtils.toHexColor(ThemeUtils.getThemeAttrData(getActivity(), R.attr.textColorUsername));
            final String textColor = AppUtils.toHexColor(getResources().getColor(R.color.text_grey));
            injectedScript += "var thumbnails = document.getElementsByClassName(\"thumbnail\"), i = thumbnails.length; while(i--) {thumbnails[i].style.border = \"1px solid" + backgroundColor + "\";}";
            // Text inside each content-wrapper gets the fixed color #CCCCCC, while the links
            // inside it take the username color.
            injectedScript += "var text = document.getElementsByClassName(\"content-wrapper\"), j = text.length; while(j--) {var elem = text[j];elem.style.color = \"" + "#CCCCCC" + "\";var links = elem.getElementsByTagName('a'), k = links.length; while(k--) {links[k].style.color = \"" + usernameColor + "\";}}";
            injectedScript += "var timestamps = document.getElementsByClassName(\"timestamp\"), l = timestamps.length; while(l--) {timestamps[l].style.color = \"" + textColor + "\";}";
            injectedScript += "var group = document.getElementsByClassName(\"group\"), l = group.length; while(l--) {group[l].style.borderColor = \"" + dividerColor + "\";}";
        }
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();

        if (isLandscape()) {
            // setTextZoom takes a percentage, so 50 shows text at half its normal size in
            // landscape.
            webView.getSettings().setTextZoom(50);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { // add pseudo toolbar for older APIs
            // The toolbar is inflated against the web view's parent without being attached, then
            // added to the grandparent. The parent's top margin is set to the action bar height so
            // the page sits below the toolbar.
            Toolbar toolbar = (Toolbar) LayoutInflater.from(webView.getContext()).inflate(R.layout.view_toolbar, (ViewGroup) webView.getParent(), false);
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusProvider.getBus().post(new OpenDrawerEvent());
                }
            });
            toolbar.setTitle(R.string.activity);
            ((ViewGroup)webView.getParent().getParent()).addView(toolbar);
            ((ViewGroup.MarginLayoutParams)((View) webView.getParent()).getLayoutParams()).topMargin
                    = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Older APIs also set the activity title, matching the title of the added toolbar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().setTitle(R.string.activity);
        }
    }
}
