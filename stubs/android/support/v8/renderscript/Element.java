// Stand-in for support-v8 RenderScript (not served; needs native RenderScript): the kind
// of cell of an Allocation; only 4 x 8-bit (ARGB pixels) is used.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
