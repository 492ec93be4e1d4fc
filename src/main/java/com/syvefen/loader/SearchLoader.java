package com.syvefen.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import c.b.a.b.c_2;
import c.b.a.b.d;

/**
 * Loads one search result in the background. There is no caching, so every start runs the query
 * again.
 */
public class SearchLoader extends AsyncTaskLoader<c_2> {
    private final c.b.a.c.a_2 source;
    private final d options;

    public SearchLoader(Context context, c.b.a.c.a_2 source, d options) {
        super(context);
        this.source = source;
        this.options = options;
    }

    @Override
    protected void onStartLoading() {
        // Always forces a fresh load, even when an earlier result exists.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public c_2 loadInBackground() {
        return fetchData();
    }

    public c_2 fetchData() {
        c_2 token = null;
        try {
            token = source.a(null, options);
        } catch (c.b.a.a.a_2 e) {
            e.printStackTrace();
        }
        return token;
    }
}
