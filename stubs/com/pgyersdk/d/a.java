// Stand-in for the Pgyer SDK's crash manager (not served; named as PgyManager calls it): logs instead of uploading.
package com.pgyersdk.d;

import android.content.Context;
import android.util.Log;

public class a {

    private static boolean registered;

    /** Registers crash reporting. */
    public static void a(Context context) {
        registered = true;
    }

    /** Reports a caught exception. */
    public static void a(Context context, Exception e) {
        if (registered) {
            Log.e("Pgyer", "caught exception", e);
        }
    }
}
