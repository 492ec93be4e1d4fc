/*
 * Shows the web account-edit page in the inherited WebView, trimmed by an injected script, with a
 * native save action in the menu. onCreate builds that script, hiding page chrome and, in the dark
 * theme, restyling labels, inputs and text areas with theme colors, and clears WebView cookies.
 * Save clicks the page's own green button through runScript and marks the activity result OK,
 * while any other menu item finishes the activity.
 */
package com.syvefen.fragment;

import com.syvefen.Config;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

public class EditProfileFragment extends WebViewFragment {

  public EditProfileFragment() {
  }

  /**
   * The "url" argument names the page to load; the path is appended to Config.WEB_BASE as given.
   */
  public static EditProfileFragment newInstance() {
    EditProfileFragment fragment = new EditProfileFragment();
    Bundle args = new Bundle();
    args.putString("url", Config.WEB_BASE + "/accounts/edit/");
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // paddingLeft is not set here and keeps whatever value WebViewFragment holds; the other three
    // sides get 6 dp.
    paddingBottom = paddingTop = paddingRight = AppUtils.dpToPx(6);
    // Each statement indexes [0], so it only touches the first element matching its selector, and
    // all of them rely on the page providing $.
    injectedScript = "$('.top-bar')[0].style.display='none';\n"
        + "$('.sidebar')[0].style.display='none';\n"
        + "$('.page-footer')[0].style.display='none';\n"
        + "$('.nav-page-content')[0].style.paddingBottom='0';\n"
        + "$('.nav-page-content header')[0].style.display='none';\n"
        + "$('.form-actions')[0].style.display='none';\n"
        + "$('.remove-account')[0].style.display='none';\n"
        + "$('.root')[0].style.minHeight='0';\n"
        + "$(\"p[name='gender_section']\")[0].style.display='none';\n"
        + "$(\"p[name='chaining_enabled_section']\")[0].style.display='none';\n";
    // Colors are read from the current theme and turned into hex strings so they can be spliced
    // into the script as CSS values.
    if (Preferences.isDarkTheme(getActivity())) {
      String divider =
          AppUtils.toHexColor(ThemeUtils.getThemeAttrData(getActivity(), R.attr.dividerColor));
      String background = AppUtils.toHexColor(ThemeUtils.getThemeAttrData(getActivity(),
          android.R.attr.windowBackground));
      String white = AppUtils.toHexColor(Color.WHITE);
      String text = AppUtils.toHexColor(getResources().getColor(R.color.text_grey));
      injectedScript +=
          "var labels = document.getElementsByTagName(\"label\"), m = labels.length; while(m--) {labels[m].style.color = \""
              + text + "\";}";
      // Inputs, and text areas below, get white text on the window background color plus a border
      // built from the divider color.
      injectedScript +=
          "var items = document.getElementsByTagName(\"input\"), n = items.length; while(n--) {items[n].style.color = \""
              + white
              + "\";items[n].style.background = \""
              + background
              + "\";items[n].style.border = \"1px solid"
              + divider + "\";}";
      // Declaring items and n again with var is allowed in JavaScript, so this loop can share one
      // script with the input loop above.
      injectedScript +=
          "var items = document.getElementsByTagName(\"textarea\"), n = items.length; while(n--) {items[n].style.color = \""
              + white
              + "\";items[n].style.background = \""
              + background
              + "\";items[n].style.border = \"1px solid"
              + divider + "\";}";
    }

    // CookieSyncManager must be created before its getInstance is called; sync then flushes the
    // removal of all cookies.
    CookieSyncManager.createInstance(getActivity());
    CookieManager.getInstance().removeAllCookie();
    CookieSyncManager.getInstance().sync();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.edit_profile, menu);
    // Only the light theme tints the save icon, with the accent color; mutate keeps the tint from
    // reaching other users of the same drawable.
    if (Preferences.isLightTheme(getActivity())) {
      int accentColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent);
      MenuItem item = menu.findItem(R.id.action_save);
      Drawable drawable = DrawableCompat.wrap(item.getIcon());
      DrawableCompat.setTint(drawable.mutate(), accentColor);
      item.setIcon(drawable);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      // Saving happens inside the page itself: the script clicks the first element with class
      // button-green.
      String script = "javascript:(function() { $('.button-green')[0].click();\n})()";
      runScript(webView, script);
      // RESULT_OK is set as soon as the click is scripted, and the activity is not finished here.
      getActivity().setResult(Activity.RESULT_OK);
    } else {
      // Every item other than save closes the activity.
      getActivity().finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
