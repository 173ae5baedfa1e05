// Stand-in for the Pgyer SDK's shake-feedback manager (not served; named as PgyManager calls it): keeps its settings, shows nothing.
package com.pgyersdk.h;

import android.content.Context;

public class b {

    private static int threshold;
    private static Context registered;

    /** Sets the shaking threshold. */
    public static void a(int shakingThreshold) {
        threshold = shakingThreshold;
    }

    /** Registers shake feedback in dialog mode. */
    public static void a(Context context) {
        a(context, true);
    }

    /** Registers shake feedback; false asks for the feedback screen instead of the dialog. */
    public static void a(Context context, boolean dialogMode) {
        registered = context;
    }

    /** Unregisters shake feedback. */
    public static void a() {
        registered = null;
    }
}
