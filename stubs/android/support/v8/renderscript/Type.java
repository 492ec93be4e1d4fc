// Stand-in for support-v8 RenderScript (not served; needs native RenderScript): the size
// of an Allocation.
package android.support.v8.renderscript;

public class Type {

    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
