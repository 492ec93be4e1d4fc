// Stand-in for the jInstagram sign-in classes (its real service addresses are fixed to the outside site):
// builds an InstagramService from the app's key, secret, scope and callback address.
package org.jinstagram.auth;

import org.jinstagram.auth.oauth.InstagramService;

public final class InstagramAuthService {

    private String apiKey;
    private String apiSecret;
    private String scope;
    private String callback;

    public InstagramAuthService apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public InstagramAuthService apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public InstagramAuthService scope(String scope) {
        this.scope = scope;
        return this;
    }

    public InstagramAuthService callback(String callback) {
        this.callback = callback;
        return this;
    }

    public InstagramService build() {
        return new InstagramService(apiKey, apiSecret, callback, scope);
    }
}
