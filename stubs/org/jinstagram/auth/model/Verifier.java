// Stand-in for the jInstagram sign-in classes (its real service addresses are fixed to the outside site):
// the code the authorize page hands back.
package org.jinstagram.auth.model;

public final class Verifier {

    private final String value;

    public Verifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
