/*
 * Downloads the inbox page over HTTP and parses it into a jsoup Document. fetch starts a fresh
 * NotificationFetchTask on each call. That task calls fetchInboxDocument off the main thread and
 * passes its result to the listener.
 */
package com.syvefen.notification;

import com.syvefen.Config;

import android.content.Context;
import android.util.Log;

import com.syvefen.api.http.HttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NotificationFetcher {

    private static final String logTag = NotificationFetcher.class.getSimpleName();
    private Context context;

    public NotificationFetcher(Context context) {
        this.context = context;
    }

    public void fetch(NotificationListener listener) {
        NotificationFetchTask fetchTask = new NotificationFetchTask(this, listener);
        fetchTask.execute();
    }

    final Document fetchInboxDocument() {
        String inboxUrl = Config.WEB_BASE + "/api/v1/news/inbox/";
        Response response = null;
        String html = null;

        try {
            HttpClient client = new HttpClient(context);
            response = client.get(inboxUrl);
            if (response != null) {
                // string() reads the whole body into memory, whatever the status code of the
                // response.
                html = response.body().string();
            }
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
        }

        Document document = null;
        if (html != null) {
            document = Jsoup.parse(html);
        }

        // Null when the request threw an IOException or returned no response;
        // NotificationFetchTask treats null as failure.
        return document;
    }
}
