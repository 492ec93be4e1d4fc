// Stand-in for the jInstagram sign-in classes (its real service addresses are fixed to the outside site):
// the authorize address and the code-for-token exchange, both on Config.API_BASE.
package org.jinstagram.auth.oauth;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.syvefen.Config;

import org.jinstagram.auth.exceptions.OAuthException;
import org.jinstagram.auth.model.Token;
import org.jinstagram.auth.model.Verifier;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In this stub, the authorize address and the code-for-token POST both go to Config.API_BASE
 * rather than the Instagram hosts that jInstagram uses; the token is cut from the answer by
 * regular expression, and a failed call or missing token throws OAuthException.
 */
public final class InstagramService {

    private static final Pattern ACCESS_TOKEN = Pattern.compile("\"access_token\":\"(\\S*?)\"");

    private final String apiKey;
    private final String apiSecret;
    private final String callback;
    private final String scope;

    public InstagramService(String apiKey, String apiSecret, String callback, String scope) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.callback = callback;
        this.scope = scope;
    }

    public String getAuthorizationUrl(Token requestToken) {
        return Config.API_BASE + "/oauth/authorize/?client_id=" + encode(apiKey)
                + "&redirect_uri=" + encode(callback) + "&response_type=code&scope=" + encode(scope);
    }

    public Token getAccessToken(Token requestToken, Verifier verifier) {
        Request request = new Request.Builder()
                .url(Config.API_BASE + "/oauth/access_token")
                .post(new FormEncodingBuilder()
                        .add("client_id", apiKey)
                        .add("client_secret", apiSecret)
                        .add("grant_type", "authorization_code")
                        .add("code", verifier.getValue())
                        .add("redirect_uri", callback)
                        .build())
                .build();
        String body;
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            body = response.body().string();
            if (!response.isSuccessful()) {
                throw new OAuthException("Access token request failed: HTTP " + response.code());
            }
        } catch (IOException e) {
            throw new OAuthException("Access token request failed", e);
        }
        Matcher matcher = ACCESS_TOKEN.matcher(body);
        if (!matcher.find()) {
            throw new OAuthException("No access token in the answer: " + body);
        }
        return new Token(matcher.group(1));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
