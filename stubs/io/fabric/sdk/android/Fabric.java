// Stand-in for Fabric (not served: its vendor repository cannot be reached): Fabric.with starts
// nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
