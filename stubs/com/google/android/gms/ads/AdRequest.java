// Stand-in for Google Play services ads (not served / needs the Play services app): an ad request
// built by AdRequest.Builder; the stand-in ads need nothing from it.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
