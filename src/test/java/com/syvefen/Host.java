package com.syvefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.syvefen.model.Account;
import com.syvefen.model.User;
import com.syvefen.util.AccountStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/**
 * The host's part in runs and tests: the web API stand-in on the port that the build's
 * syvefen.api.base names, the main looper turned while the program's background work runs, and
 * the navigation that a browser engine would do for a WebView.
 */
public final class Host {

    private static WebApiServer server;

    public static String base() {
        String base = System.getProperty("syvefen.api.base");
        if (server == null) {
            try {
                server = WebApiServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
            } catch (BindException e) {
                // Already served by another sandbox of this JVM.
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    /** Stores a signed-in account for the stand-in's user, as sign-in and web sign-in would. */
    public static Account signIn(Context context, String username, boolean webSession) throws IOException {
        base();
        String token = server != null ? server.tokenOf(username) : null;
        User self = new Gson().fromJson(get("/v1/users/self?access_token=" + token), SelfResponse.class).data;
        Account account = new Account(token, webSession ? server.sessionCookie(username) : null, self);
        AccountStore.addAccount(context, account);
        return account;
    }

    private static final class SelfResponse {
        User data;
    }

    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Loads the WebView's last address as a browser would and hands a redirect to its client. */
    public static void followRedirect(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (location == null || !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
            fail("no redirect handled from " + url);
        }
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

    private Host() {
    }
}
