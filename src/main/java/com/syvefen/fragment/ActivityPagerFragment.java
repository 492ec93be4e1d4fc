/*
 * Configures a WebViewFragment for an activity page. The factory puts the URL in the arguments.
 * onCreate sets four equal paddings through Utils.px(4) and builds JavaScript in the inherited
 * mJavaScript field: it hides friend-request elements and, in the dark theme, recolours thumbnail
 * borders, text, links, timestamps and group borders. initWebView halves text zoom in landscape.
 * Below API 17 it also adds a hand-built toolbar whose navigation button posts OpenDrawerEvent,
 * and it pushes the page's container down by the action-bar height.
 */
package com.syvefen.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.R;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Settings;
import com.syvefen.util.ThemeUtils;
import com.syvefen.util.Utils;

public class ActivityPagerFragment extends WebViewFragment {
	
	public static ActivityPagerFragment newInstance(String url) {
		ActivityPagerFragment callbackFragment = new ActivityPagerFragment();
		
		Bundle args = new Bundle();
        // The URL goes in the arguments bundle because arguments are restored when Android
        // re-creates the fragment, while constructor parameters are not.
        args.putString("url", url);
        
        callbackFragment.setArguments(args);
        return callbackFragment;
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPaddingLeft = Utils.px(4);
        mPaddingTop = Utils.px(4);
        mPaddingRight = Utils.px(4);
        mPaddingBottom = Utils.px(4);

        // remove any friend requests from feed & inject custom styles
        mJavaScript = "var friendRequests = document.getElementsByClassName(\"friend-requests\"), l = friendRequests.length; while(l--) {friendRequests[l].style.display = \"none\";}";
        // Theme colours are turned into hex strings by Utils.toHex and spliced straight into the
        // script, so each must be a string CSS accepts as a colour.
        if (Settings.isDarkTheme(getActivity())) {
            String dividerColor, borderColor, textColor, textLinkColor, timeStampColor;
            dividerColor = Utils.toHex(ThemeUtils.getThemeColor(getActivity(), R.attr.dividerColor));
            borderColor = Utils.toHex(getResources().getColor(android.R.color.black));
            // Body text colour is a fixed light grey rather than a theme attribute.
            textColor = "#CCCCCC";
            textLinkColor = Utils.toHex(ThemeUtils.getThemeColor(getActivity(), R.attr.textColorUsername));
            timeStampColor = Utils.toHex(getResources().getColor(R.color.text_grey));
            mJavaScript += "var thumbnails = document.getElementsByClassName(\"thumbnail\"), i = thumbnails.length; while(i--) {thumbnails[i].style.border = \"1px solid"+borderColor+"\";}";
            mJavaScript += "var text = document.getElementsByClassName(\"content-wrapper\"), j = text.length; while(j--) {var elem = text[j];elem.style.color = \""+textColor+"\";var links = elem.getElementsByTagName('a'), k = links.length; while(k--) {links[k].style.color = \""+textLinkColor+"\";}}";
            mJavaScript += "var timestamps = document.getElementsByClassName(\"timestamp\"), l = timestamps.length; while(l--) {timestamps[l].style.color = \""+timeStampColor+"\";}";
            mJavaScript += "var group = document.getElementsByClassName(\"group\"), l = group.length; while(l--) {group[l].style.borderColor = \""+dividerColor+"\";}";
        }
    }
	
	@Override
	protected void initWebView() {
        super.initWebView();

        // Text zoom is a percentage with a default of 100, so 50 renders text at half size.
        if (isLandscape()) { // halve text for now
            mWebView.getSettings().setTextZoom(50);
        }

        // on APIs < 17 the toolbar is added manually
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // create fake toolbar
            Toolbar view = (Toolbar) LayoutInflater.from(mWebView.getContext()).inflate(
                    R.layout.view_toolbar, (ViewGroup) mWebView.getParent(), false);
            view.setNavigationIcon(R.drawable.ic_drawer);
            view.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new OpenDrawerEvent());
                }
            });
            view.setTitle(R.string.activity);
            ((ViewGroup) mWebView.getParent().getParent()).addView(view);

            // Setting a top margin on the web view's parent leaves room for the toolbar added to
            // the grandparent, using the material action-bar height.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((View) mWebView.getParent())
                    .getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.abc_action_bar_default_height_material);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On the same old API levels, the activity title is set to match the title of the
        // hand-built toolbar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().setTitle(R.string.activity);
        }
    }
	
}
