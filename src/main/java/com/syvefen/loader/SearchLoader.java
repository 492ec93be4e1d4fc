package com.syvefen.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import org.jinstagram.auth.exceptions.OAuthException;
import org.jinstagram.auth.model.Token;
import org.jinstagram.auth.model.Verifier;
import org.jinstagram.auth.oauth.InstagramService;

/**
 * Exchanges an OAuth verifier for an access token in the background. The token is not kept, so
 * every start runs the exchange again.
 */
public class SearchLoader extends AsyncTaskLoader<Token> {
    private final InstagramService service;
    private final Verifier verifier;

    public SearchLoader(Context context, InstagramService service, Verifier verifier) {
        super(context);
        this.service = service;
        this.verifier = verifier;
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
    public Token loadInBackground() {
        return fetchData();
    }

    public Token fetchData() {
        Token token = null;
        try {
            token = service.getAccessToken(null, verifier);
        } catch (OAuthException e) {
            e.printStackTrace();
        }
        return token;
    }
}
