/*
 * Exchanges an OAuth verifier for an Instagram access token on a background thread through the
 * Loader framework. The first start runs loadInBackground, and the token it gets is kept in mToken
 * so that later starts deliver it without another request. On OAuthException the stack trace is
 * printed and null is returned, which leaves mToken null so the next start tries again.
 */
package com.syvefen.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import org.jinstagram.auth.exceptions.OAuthException;
import org.jinstagram.auth.model.Token;
import org.jinstagram.auth.model.Verifier;
import org.jinstagram.auth.oauth.InstagramService;

public class AccessTokenLoader extends AsyncTaskLoader<Token> {

    private final InstagramService mService;
    private final Verifier mVerifier;
    private Token mToken;

    public AccessTokenLoader(Context context, InstagramService service, Verifier verifier) {
        super(context);
        mService = service;
        mVerifier = verifier;
    }

    @Override
    protected void onStartLoading() {
        // The code is good for one exchange only, so a token already obtained is delivered again.
        if (mToken != null) {
            deliverResult(mToken);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public Token loadInBackground() {
        Token token = null;
        try {
            // The chained assignment caches the token for onStartLoading and also returns it.
            token = mToken = mService.getAccessToken(null, mVerifier);
        } catch (OAuthException e) {
            e.printStackTrace();
        }
        return token;
    }
}
