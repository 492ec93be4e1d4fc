// Stand-in for support-v13 (not served at any version): asks for
// permissions for a platform Fragment; on API 23 and later through Fragment.requestPermissions, and
// below that it does nothing (those permissions are granted at install).
package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

public final class FragmentCompat {

    private FragmentCompat() {
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}
