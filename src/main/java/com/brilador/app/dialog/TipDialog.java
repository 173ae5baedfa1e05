/*
 * Shows a message that stays until the user presses its single confirm button, which only
 * dismisses it; nothing is shown when the context is an Activity that is already finishing.
 */
package com.brilador.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Tip that stays until the user confirms it.
 */
public class TipDialog {

    public static void show(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
