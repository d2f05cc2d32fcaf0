package android.support.v4.view;

import android.view.View;

/**
 * Stand-in under the obfuscated name the views call: hands on to the served ViewCompat.
 */
public final class r {
    private r() {}

    /** Redraws the view on the next animation frame. */
    public static void c(View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }
}
