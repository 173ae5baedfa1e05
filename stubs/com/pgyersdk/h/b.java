// Stand-in for the Pgyer SDK's shake-feedback manager (not served; named as PgyManager calls it): shows nothing.
package com.pgyersdk.h;

import android.content.Context;

public class b {

    /** Sets the shaking threshold. */
    public static void a(int shakingThreshold) {
    }

    /** Registers shake feedback in dialog mode. */
    public static void a(Context context) {
        a(context, true);
    }

    /** Registers shake feedback; false asks for the feedback screen instead of the dialog. */
    public static void a(Context context, boolean dialogMode) {
    }

    /** Unregisters shake feedback. */
    public static void a() {
    }
}
