/*
 * Hosts a WebView that loads one URL under the selected account's session. Stored cookies go into
 * the cookie manager before the first load, and after each finished page any fresh session cookies
 * are written back to the account and announced on the bus. onCreateView runs syncCookies, then
 * bindViews (which calls configureWebView), then loadPage, so url from onCreate must already be
 * set. The page callbacks switch between the progress bar, the refresh spinner and the retry
 * button. On the starting URL, the script and padding set in the protected fields are injected,
 * and every finished page's HTML goes to the "Android" JavaScript bridge.
 */
package com.syvefen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syvefen.Config;
import com.syvefen.event.CookieUpdateEvent;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.CookieHelper;
import com.syvefen.util.Preferences;
import com.syvefen.util.TextLinkifier;
import com.syvefen.util.ThemeUtils;

/**
 * Subclasses set injectedScript and the padding fields before a page finishes loading; they take
 * effect only when the finished URL equals url exactly.
 */
public class WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected WebView webView;
    protected View rootView;

    /* To enable or disable swipe to refresh */
    SwipeRefreshLayout swipeRefreshLayout;

    ProgressBar progressBar;
    Button retryButton;

    /**
     * Starting address, taken from the "url" argument; used for the cookie sync, the first load,
     * swipe refresh and the check that decides whether injection applies.
     */
    protected String url;

    /* Custom JavaScripts */
    protected String injectedScript;

    /* Padding for the webpage */
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;

    /**
     * The url goes into the arguments bundle so it survives fragment re-creation; onCreate reads
     * it back under the same "url" key.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance, since only that sets the
        // arguments read here.
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);

        /**
         * Copies the stored session cookies of the selected account
         * into the WebView's cookie manager before loading the page
         */
        syncCookies();
        // bindViews must run before loadPage because it assigns webView and installs the client
        // that receives this load's callbacks.
        bindViews(root);
        loadPage();

        return root;
    }

    private void bindViews(View v) {
        rootView = v.findViewById(R.id.root);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // The spinner starts 48dp above the top and stops at 1.5 times the status bar height; for
        // example, a height of 24 gives an end offset of 36.
        swipeRefreshLayout.setProgressViewOffset(false, -AppUtils.dpToPx(48), (int)(1.5 * AppUtils.getStatusBarHeight()));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorPrimary));

        progressBar = (ProgressBar) v.findViewById(R.id.progress);

        retryButton = (Button) v.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden first; onReceivedError shows it again if the retried load
                // fails too.
                retryButton.setVisibility(View.GONE);
                loadPage();
            }
        });

        webView = (WebView) v.findViewById(R.id.web);
        configureWebView();
    }

    private void loadPage() {
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // An initial scale of 98 percent, together with the wide viewport and overview mode, opens
        // the page zoomed out to fit the screen.
        webView.setInitialScale(98);
        webView.getSettings().setLoadWithOverviewMode(true);

        OwnerContext context = new OwnerContext(this, getActivity());
        // Page scripts reach this object as window.Android; the scripts built in onPageFinished
        // call its html and showSnackBar methods.
        webView.addJavascriptInterface(context, "Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that this client handled the URL and it should
                // not load it.
                boolean overrideLoading = true;
                if (url.startsWith("instagram://user")) {
                    String username = url.substring(url.lastIndexOf("=") + 1);
                    TextLinkifier.openUserProfile(view.getContext(), username);
                } else if (url.startsWith("instagram://media")) {
                    String mediaId = url.substring(url.lastIndexOf("=") + 1);
                    TextLinkifier.openMedia(view.getContext(), mediaId);
                } else if (url.startsWith("instagram://location")) {
                    String locationId = url.substring(url.lastIndexOf("=") + 1);
                    TextLinkifier.openLocation(view.getContext(), locationId);
                } else if (!Uri.parse(Config.WEB_BASE).getHost().equals(Uri.parse(url).getHost())) {
                    // Pages of other sites open in the browser, away from the "Android" bridge.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }  else {
                    // Same host as Config.WEB_BASE: the default WebViewClient returns false, so
                    // the WebView loads the page itself.
                    overrideLoading = super.shouldOverrideUrlLoading(view, url);
                }
                return overrideLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The callback can arrive after the fragment is detached; isAdded guards the
                // getActivity and theme lookups below.
                if(isAdded()) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);

                    // Everything is built as one self-invoking function, so a single run applies
                    // the injected code, the padding, the background and the bridge call in that
                    // order.
                    String script = "javascript:(function() { ", paddingRules = "";
                    // Injection is limited to the starting URL, compared as an exact string;
                    // redirects and followed links get only the HTML hand-off.
                    if(url.equals(WebViewFragment.this.url)) {

                        /** Injecting JavaScript commands **/
                        script += injectedScript != null ? injectedScript : "";

                        /** Injecting CSS rules for paddings **/
                        paddingRules += paddingLeft != 0 ? "document.body.style.paddingLeft=\"" + paddingLeft + "px\";" : "";
                        // Each nonzero side adds one body style assignment; for example,
                        // paddingTop 56 adds document.body.style.paddingTop="56px". A zero side
                        // adds nothing.
                        paddingRules += paddingTop != 0 ? "document.body.style.paddingTop=\"" + paddingTop + "px\";" : "";
                        paddingRules += paddingRight != 0 ? "document.body.style.paddingRight=\"" + paddingRight + "px\";" : "";
                        paddingRules += paddingBottom != 0 ? "document.body.style.paddingBottom=\"" + paddingBottom + "px\";" : "";
                        script += paddingRules;
                        if(Preferences.isDarkTheme(getActivity())) {
                            // In dark theme the body background is set to the window background
                            // color, converted to a hex string by AppUtils.toHexColor.
                            int windowBackgroundColor = ThemeUtils.getThemeAttrData(getActivity(), android.R.attr.windowBackground);
                            script += "document.body.style.background=\"" + AppUtils.toHexColor(windowBackgroundColor) + "\";";
                        }
                    }

                    // Runs for every finished page and passes the markup of the whole html element
                    // to the bridge's html method.
                    script += "window.Android.html('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";

                    script += "})()";

                    // runScript chooses evaluateJavascript or a javascript: URL load, depending on
                    // the API level.
                    runScript(view, script);

                    /* Reveal the page after a short delay */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs 250 ms after load. onPageStarted hid the WebView unless a
                            // swipe refresh was already showing its spinner.
                            webView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 250);

                    /* On the account edit page, check whether the username field differs from the stored one */
                    if(url.contains("/accounts/edit/")) {
                        // Runs 500 ms after load, after the page is revealed. The script uses the
                        // page's $ function and calls showSnackBar when the username input exists
                        // and its value differs from the stored username.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may be gone by the time the delay ends, and the
                                // account lookup needs it.
                                if(getActivity() != null) {
                                    String script =
                                            "javascript:(function() { "
                                                    + "var displayName = $('input[name=username]').val();"
                                                    + "if(displayName != undefined && displayName!='" + AccountStore.getSelectedAccount(getActivity()).user.username + "')"
                                                    + "Android.showSnackBar();\n"
                                                    + "})()";

                                    runScript(view, script);
                                }
                            }
                        }, 500);
                    }

                    /** Saving session cookies to the selected account **/
                    String cookies = CookieHelper.getSessionCookies(url);
                    // Saves only when both sessionid and csrftoken appear, so a cookie string
                    // missing either name leaves the stored account unchanged.
                    if ((cookies.contains("sessionid")) && ((cookies.contains("csrftoken")))) {
                        Account account = AccountStore.getSelectedAccount(getActivity());
                        account.cookie = CookieHelper.getSessionCookies(url);
                        AccountStore.updateAccount(getActivity(), account);
                        // Subscribers to CookieUpdateEvent learn that the stored account cookie
                        // has just changed.
                        BusProvider.getBus().post(new CookieUpdateEvent());
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Refresh is turned off while loading and back on in onPageFinished, so a swipe
                // cannot restart a load part-way through.
                swipeRefreshLayout.setEnabled(false);
                // During a swipe refresh the old page stays visible under the spinner, so the
                // progress bar is not shown.
                if(!swipeRefreshLayout.isRefreshing()) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading about:blank replaces the failed page's content; the retry button then
                // reloads url through loadPage.
                webView.loadUrl("about:blank");
                webView.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void syncCookies() {
        // The stored string is split on ';' and each piece is set on its own against url, since
        // setCookie takes one cookie at a time.
        String cookie = AccountStore.getSelectedAccount(getActivity()).cookie;
        if (!TextUtils.isEmpty(cookie)) {
            // CookieSyncManager.createInstance must come before getInstance; sync then pushes the
            // cookies out before the first load starts.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();

            String[] cookies = cookie.split(";");
            for (String s : cookies) {
                cookieManager.setCookie(url, s);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Runs JavaScript code in the given WebView
     *
     * @param webView WebView instance
     * @param script JavaScript code that will run
     */
    protected void runScript(WebView webView, String script) {
        // evaluateJavascript exists only from KITKAT on; older versions run the javascript: URL
        // through loadUrl.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(script, null);
        else
            webView.loadUrl(script);
    }

    @Override
    public void onRefresh() {
        // Reloads the starting url rather than the current page, so a refresh always returns to
        // where the fragment began.
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != webView) {
            // Stops any load still in progress when the fragment is destroyed.
            webView.stopLoading();
        }
    }
}
