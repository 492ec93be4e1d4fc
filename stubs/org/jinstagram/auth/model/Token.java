// Stand-in for the jInstagram sign-in classes (its real service addresses are fixed to the outside site):
// an access token.
package org.jinstagram.auth.model;

public final class Token {

    private final String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
