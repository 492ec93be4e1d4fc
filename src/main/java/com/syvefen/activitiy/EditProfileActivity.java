/*
 * Shows the account edit web page in a WebView, signed in with the current account's stored
 * session cookie. initCookies runs before loadWebView so the first request carries that cookie.
 * Each finished page gets injected script that hides page chrome, and the view is revealed after a
 * short delay. Any sessionid cookie the page holds is written back into the current Account. The
 * submit menu item clicks the page's save button through script, and in non-free builds page
 * script can call back through the "Android" interface to offer a fresh login.
 */
package com.syvefen.activitiy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syvefen.R;
import com.syvefen.model.Account;
import com.syvefen.util.Store;
import com.syvefen.util.Utils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

public class EditProfileActivity extends BaseActivity {

	/**
	 * Address of the edit page. It is also the URL the session cookie is set for and the exact URL
	 * that triggers the username check.
	 */
	private static final String URL = "https://instagram.com/accounts/edit/";

	private ProgressBar mProgressBar;
	private WebView mWebView;
	private Button mRetryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.edit_profile));
		setContentView(R.layout.activity_edit_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		initCookies();
		initViews();
		loadWebView();
	}

	private void loadWebView() {
		mWebView.loadUrl(URL);
	}

	/**
	 * The progress bar and retry button are looked up before initWebView because the WebView
	 * callbacks use them.
	 */
	private void initViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);

		mRetryButton = (Button) findViewById(R.id.retry);
		mRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRetryButton.setVisibility(View.GONE);
				loadWebView();
			}
		});
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setInitialScale(98);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// Page script can reach this object as window.Android; its showSnackBar method carries the
		// JavascriptInterface annotation.
		mWebView.addJavascriptInterface(new JavascriptInterface(this), "Android");

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// The WebView stays hidden while a page loads, so the page is not seen before the
				// injected script has hidden its parts.
				mProgressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);

				// The Utils.px result for 6 is written as a px value into the body's top and right
				// padding.
				int paddingPx = Utils.px(EditProfileActivity.this, 6);
				// The script uses the page's own $ function and takes [0] of each selection. If an
				// element is missing, that statement throws and the remaining lines of the
				// function do not run.
				String js = "javascript:" +
						"(function() { $('.top-bar')[0].style.display='none';\n" +
						"$('.sidebar')[0].style.display='none';\n" +
						"$('.page-footer')[0].style.display='none';\n" +
						"$('.nav-page-content header')[0].style.display='none';\n" +
						"$('.form-actions')[0].style.display='none';\n" +
						"$('.remove-account')[0].style.display='none';\n" +
						"$(\"p[name='chaining_enabled_section']\")[0].style.display='none';\n" +
						"document.body.style.paddingTop=\"" + paddingPx + "px\";" +
						"document.body.style.paddingRight=\"" + paddingPx + "px\";" +
						"})()";

				loadJavaScript(view, js);

				// After a 250 ms delay the WebView is shown and the spinner hidden.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
				}, 250);

				// Only in non-free builds and only for the exact edit URL: 500 ms later, page
				// script compares the username field with the stored account's username. A defined
				// but different value means the web session belongs to another user, so it calls
				// Android.showSnackBar.
				if (!isFree()) {
					if (url.equals(URL)) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								String username = Store.getCurrentAccount(EditProfileActivity.this).user.username;
								String getUserNameJS = "javascript:(function() { var displayName = $('input[name=username]').val();if(displayName != undefined && displayName!='" + username + "')Android.showSnackBar();\n})()";
								loadJavaScript(view, getUserNameJS);
							}
						}, 500);
					}
				}

				// The cookie string is split on ";" and each entry is trimmed. Every entry
				// containing "sessionid=" replaces the current account's cookie and is saved, so
				// if several match, the last one wins.
				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) {
					String[] cookieArray = cookies.split(";");

					for (String cookie : cookieArray) {
						if (cookie.contains("sessionid=")) {
							String cookieString = cookie.trim();
							Account account = Store.getCurrentAccount(EditProfileActivity.this);
							account.cookie = cookieString;
							Store.updateAccount(EditProfileActivity.this, account);
						}
					}
				}
			}

			// On a load error the page is blanked and hidden, and the retry button reloads the
			// edit URL.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mWebView.loadUrl("about:blank");
				mWebView.setVisibility(View.INVISIBLE);
				mRetryButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initCookies() {
		String cookie = Store.getCurrentAccount(this).cookie;

		// All cookies are removed, and this account's session is set when one is stored, so no
		// other account's session is used.
		if (!TextUtils.isEmpty(cookie)) {
			// The sync manager is created before the cookie is set, and sync() is called after it,
			// so the cookie is written out before the page loads.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.setCookie(URL, cookie);
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().removeAllCookie();
		}
	}

	/**
	 * On KitKat and later the script runs through evaluateJavascript with no result callback;
	 * older versions load it as a javascript: URL, which is why every script string starts with
	 * that prefix.
	 */
	private void loadJavaScript(WebView view, String js) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			view.evaluateJavascript(js, null);
		else
			view.loadUrl(js);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Submit clicks the first .button-green element on the page. RESULT_OK is set at once,
		// without waiting to learn whether the save succeeded.
		if (item.getItemId() == R.id.action_submit) {
			String js = "javascript:(function() { $('.button-green')[0].click();\n})()";
			loadJavaScript(mWebView, js);
			setResult(RESULT_OK);
		}
		else {
			// Every other item, including the up button, closes the screen.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Page script calls these methods on a thread that is not the UI thread, hence the
	 * runOnUiThread below.
	 */
	public class JavascriptInterface {
		Context mContext;

		JavascriptInterface(Context c) {
			mContext = c;
		}

		@android.webkit.JavascriptInterface
		public void showSnackBar() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The snackbar stays until it is swiped away or its login action is used.
					Snackbar snackbar = Snackbar.with(EditProfileActivity.this)
							.text(R.string.edit_profile_warning)
							.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
							.type(SnackbarType.MULTI_LINE)
							.actionColorResource(R.color.blue_light)
							.actionLabel(R.string.login)
							.actionListener(new ActionClickListener() {

								@Override
								public void onActionClicked(Snackbar snackbar) {
									// The login action clears all cookies and reloads the edit
									// URL, so the page starts without any session.
									CookieManager.getInstance().removeAllCookie();
									loadWebView();
								}
							})
							.swipeToDismiss(true);

					SnackbarManager.show(snackbar, EditProfileActivity.this);
				}
			});
		}
	}
}
