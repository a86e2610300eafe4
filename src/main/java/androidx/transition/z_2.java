/*
 * Wraps ViewGroup helpers: a builds an API 18 overlay wrapper for a scene root, and c suppresses
 * or resumes layout, calling suppressLayout directly from API 29 and otherwise through b, which
 * stops trying after NoSuchMethodError.
 */
package androidx.transition;

import android.os.Build;
import android.view.ViewGroup;

class z_2 {

    private z_2() {
    }

    static ViewGroupOverlayImpl a(ViewGroup sceneRoot) {
        return new ViewGroupOverlayApi18(sceneRoot);
    }

    // Cleared once suppressLayout turns out to be missing at runtime
    private static boolean a = true;

    private static void b(ViewGroup viewGroup, boolean
            suppress) {
        if (a) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError ex) {
                a = false;
            }
        }
    }

    static void c(ViewGroup viewGroup, boolean suppress) {
        // From API 29 the call is made directly; older versions go through b, where the method may
        // be absent at runtime.
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else {
            b(viewGroup, suppress);
        }
    }
}
