// Stand-in for the jInstagram sign-in classes (its real service addresses are fixed to the outside site):
// the error of a failed sign-in step.
package org.jinstagram.auth.exceptions;

public class OAuthException extends RuntimeException {

    public OAuthException(String message) {
        super(message);
    }

    public OAuthException(String message, Exception cause) {
        super(message, cause);
    }
}
