// Stand-in for support-v8 RenderScript (not served; needs native RenderScript): a context
// that runs nothing natively.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
