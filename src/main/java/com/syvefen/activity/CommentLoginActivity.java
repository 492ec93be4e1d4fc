/*
 * Opens the site's login page in a WebViewFragment after clearing every WebView cookie. It closes
 * itself when a CookieUpdateEvent arrives on the event bus. Bus registration spans onResume to
 * onPause, so events posted while paused are not seen here.
 */
package com.syvefen.activity;

import com.syvefen.Config;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.syvefen.event.CookieUpdateEvent;
import com.syvefen.fragment.WebViewFragment;
import com.syvefen.free.R;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

public class CommentLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_login);

        // Removing all cookies before the page loads means the web view starts with no stored
        // session; the sync pushes the removal through on platforms that use CookieSyncManager.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        if (savedInstanceState == null) {
            WebViewFragment f = WebViewFragment.newInstance(Config.WEB_BASE + "/accounts/login/");
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, f, WebViewFragment.class.getSimpleName()).commit();
        }
    }


    /**
     * Any CookieUpdateEvent delivered here closes the login screen.
     */
    @Subscribe
    public void onCookieUpdate(CookieUpdateEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        // Unregisters before super so no bus event is handled once pausing has begun.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }
}
