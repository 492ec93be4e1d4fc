// Stand-in for Crashlytics (not served: its vendor repository cannot be reached): a kit that
// records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {

    private Crashlytics() {
    }

    public static final class Builder {

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
