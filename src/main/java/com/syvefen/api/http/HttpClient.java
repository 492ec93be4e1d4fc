/*
 * Sends blocking GET and POST requests with OkHttp, using the selected account's stored cookie
 * string and a CSRF header taken from it, plus fixed headers that make each call look like an
 * XMLHttpRequest from instagram.com. Both public methods share buildRequest and differ only in the
 * HTTP verb. execute() blocks the calling thread until the reply arrives.
 */
package com.syvefen.api.http;

import android.content.Context;
import android.util.Log;

import com.syvefen.util.AccountStore;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpClient {

    private Context context;

    public HttpClient(Context ctx) {
        context = ctx;
    }


    /**
     * Returns null instead of throwing when the call fails with an IOException, so callers must
     * check for null before reading the response.
     */
    public Response post(String url, RequestBody body) {
        com.squareup.okhttp.Response response = null;
        OkHttpClient client = new OkHttpClient();

        Request request = buildRequest(url).post(body).build();
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // Only the exception message is logged; the caller just sees null.
            Log.d(getClass().getSimpleName(), e.getMessage());
        }

        return response;
    }

    /**
     * Same null-on-IOException rule as post.
     */
    public Response get(String url) {
        com.squareup.okhttp.Response response = null;
        OkHttpClient client = new OkHttpClient();

        Request request = buildRequest(url).get().build();
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Log.d(getClass().getSimpleName(), e.getMessage());
        }

        return response;
    }

    private Request.Builder buildRequest(String url) {
        // The selected account and its cookie must be non-null here, or this line throws before
        // any request is sent.
        String cookies = AccountStore.getSelectedAccount(context).cookie;
        String csrftoken = "";

        // E.g. "sessionid=a; csrftoken=xyz" splits into "sessionid=a" and "csrftoken=xyz", giving
        // the header value "xyz"; with no csrftoken cookie the header goes out empty.
        for(String c : AccountStore.getSelectedAccount(context).cookie.split(";")) {
            String[] parts = c.trim().split("=");
            if(parts[0].equals("csrftoken")) {
                csrftoken = parts[1];
            }
        }


        return new Request.Builder()
                .url(url)
                .addHeader("cookie", cookies)
                .addHeader("x-csrftoken", csrftoken)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "de-DE,de;q=0.8,en-US;q=0.6,en;q=0.4")
                .addHeader("content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("origin", "https://instagram.com")
                .addHeader("referer", "https://www.instagram.com")
                .addHeader("x-instagram-ajax", "1")
                .addHeader("x-requested-with", "XMLHttpRequest");
    }


}
