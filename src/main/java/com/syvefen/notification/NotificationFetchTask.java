/*
 * Runs the inbox download on a background thread and hands the result back on the main thread.
 * There a null document becomes onFailure, and any other document is parsed into notifications for
 * onSuccess. The final AsyncTask callbacks delegate to the overridable hooks fetchDocument and
 * deliverResult.
 */
package com.syvefen.notification;

import android.os.AsyncTask;

import com.syvefen.notification.activity.ActivityNotification;
import com.syvefen.notification.activity.NotificationParser;

import java.util.List;

import org.jsoup.nodes.Document;

class NotificationFetchTask extends AsyncTask<Void, Void, Document> {

    final NotificationFetcher fetcher;

    private NotificationListener listener;

    public NotificationFetchTask(NotificationFetcher fetcher, NotificationListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    protected final Document doInBackground(Void... params) {
        return fetchDocument(params);
    }

    protected Document fetchDocument(Void... params) {
        return fetcher.fetchInboxDocument();
    }

    @Override
    protected final void onPostExecute(Document result) {
        deliverResult(result);
    }

    protected void deliverResult(Document response) {
        super.onPostExecute(response);

        if (response == null) {
            listener.onFailure();
        } else {
            // Parsing runs on the main thread, and exceptions from the parser are not caught here,
            // so neither listener callback runs.
            List<ActivityNotification> result = NotificationParser.parseInbox(response);
            listener.onSuccess(result);
        }

    }

}
