/*
 * Shows a short toast from any thread. A null context is ignored, the application context is used
 * when there is one, and a call made off the main thread is posted to a Handler on the main
 * looper.
 */
package com.brilador.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short message popup that closes by itself. Safe to call from any thread and with any Context.
 */
public class MessageDialog {

    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // The Runnable keeps the application context rather than the passed Activity, so the
        // posted work does not hold the screen.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            // Toasts must be made on a looper thread; posting to the main looper lets worker
            // threads call this.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showMessage(Activity activity, String message) {
        show(activity, message);
    }
}
