package com.syvefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.transition.Transition;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvefen.api.ApiClient;
import com.syvefen.model.Account;
import com.syvefen.model.User;
import com.syvefen.util.AccountStore;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/**
 * The host's part in runs and tests: the web API stand-in on the port that the build's
 * syvefen.api.base names, the main looper turned while the program's background work runs, and
 * the navigation that a browser engine would do for a WebView.
 */
public final class Host {

    private static boolean started;

    public static String base() {
        String base = System.getProperty("syvefen.api.base");
        if (!started) {
            started = true;
            try {
                WebApiServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
            } catch (BindException e) {
                // Already served by another sandbox of this JVM.
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    /**
     * Signs the stand-in's user in over HTTP, as the web login page and the authorize page would,
     * and stores the selected account, with the web session's cookies if asked.
     */
    public static Account signIn(Context context, String username, boolean webSession) throws IOException {
        // Each test is a fresh start of the program: the API client reads this test's stored account.
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        HttpURLConnection login = open("POST", "/accounts/login/", "username=" + username + "&password=x", null);
        StringBuilder cookies = new StringBuilder();
        for (Map.Entry<String, List<String>> h : login.getHeaderFields().entrySet()) {
            for (String c : "set-cookie".equalsIgnoreCase(h.getKey()) ? h.getValue() : List.<String>of()) {
                cookies.append(c.substring(0, c.indexOf(';') + 1)).append(' ');
            }
        }
        String session = cookies.toString().trim();
        String code = open("POST", "/oauth/authorize/?client_id=c&response_type=code&redirect_uri=imagine%3A%2F%2Fauthenticated",
                "allow=Authorize", session).getHeaderField("Location");
        String answer = send("POST", "/oauth/access_token", "client_id=c&client_secret=s&grant_type=authorization_code&redirect_uri=imagine%3A%2F%2Fauthenticated&code=" + code.substring(code.indexOf("code=") + 5));
        String token = new Gson().fromJson(answer, JsonObject.class).get("access_token").getAsString();
        User self = new Gson().fromJson(get("/v1/users/self?access_token=" + token), SelfResponse.class).data;
        Account account = new Account(token, webSession ? session : null, self);
        AccountStore.addAccount(context, account);
        return account;
    }

    private static final class SelfResponse {
        User data;
    }

    private static HttpURLConnection open(String method, String path, String form, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        return connection;
    }

    /** Sends a request to the stand-in and answers its body, whatever the status. */
    public static String send(String method, String path, String form) throws IOException {
        HttpURLConnection connection = open(method, path, form, null);
        InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (InputStream in = body) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String get(String path) throws IOException {
        return send("GET", path, null);
    }

    /** Loads the WebView's last address with its cookies as a browser would and hands a redirect to its client. */
    public static void followRedirect(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (location == null || !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, URI.create(url).resolve(location).toString())) {
            fail("no redirect handled from " + url);
        }
    }

    /**
     * Loads the WebView's last address with its cookies as a browser would, tells its client that
     * the page started and finished, and answers the page.
     */
    public static String openPage(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        String page;
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The page is shown a quarter second after it finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return page;
    }

    /**
     * Submits a form of the WebView's last page to its own address with its cookies as a browser
     * would: keeps the cookies that the answer sets, hands its redirect to the WebView's client,
     * loads it unless the client takes it, and answers the next page (see openPage), or null where
     * the redirect leaves the web.
     */
    public static String submitForm(WebView webView, String form) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = open("POST", url.substring(base().length()), form, CookieManager.getInstance().getCookie(url));
        for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
            for (String cookie : "set-cookie".equalsIgnoreCase(h.getKey()) ? h.getValue() : List.<String>of()) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        String location = URI.create(url).resolve(connection.getHeaderField("Location")).toString();
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
            webView.loadUrl(location);
        }
        return location.startsWith("http") ? openPage(webView) : null;
    }

    /** Turns the main looper until the condition holds (background threads answer meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the window's shared element and enter transitions as the system does for an activity
     * started with a scene transition (the host runs none), and lets the animations that follow
     * them finish.
     */
    public static void enterTransition(Activity activity) {
        for (Transition transition : new Transition[]{activity.getWindow().getSharedElementEnterTransition(), activity.getWindow().getEnterTransition()}) {
            ReflectionHelpers.callInstanceMethod(transition, "start");
            ReflectionHelpers.callInstanceMethod(transition, "end");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Host() {
    }
}
