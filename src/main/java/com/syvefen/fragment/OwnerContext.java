package com.syvefen.fragment;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.syvefen.free.R;
import com.syvefen.util.ThemeUtils;

/**
 * Pairs a WebViewFragment owner, fixed once set, with a context. The page scripts reach it as
 * "Android".
 */
public class OwnerContext {
    final WebViewFragment owner;
    Context context;

    OwnerContext(WebViewFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    /**
     * Every page hands its HTML here; nothing reads it.
     */
    @JavascriptInterface
    public void html(String html) {
    }

    /**
     * Called by the edit page when the username field no longer matches the account. Scripts call
     * in off the main thread, so the snackbar is posted to the web view.
     */
    @JavascriptInterface
    public void showSnackBar() {
        owner.webView.post(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(owner.webView, R.string.edit_profile_warning, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.login, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing all cookies and reloading makes the page ask for
                                // sign-in again.
                                CookieManager.getInstance().removeAllCookie();
                                owner.onRefresh();
                            }
                        });
                ThemeUtils.styleSnackbar(snackbar);
                snackbar.show();
            }
        });
    }
}
