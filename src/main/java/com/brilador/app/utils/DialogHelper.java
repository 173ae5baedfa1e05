/*
 * Keeps one shared loading dialog. It creates a new one when asked to show in a different context
 * and drops the reference on dismiss.
 */
package com.brilador.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.brilador.app.R;
import com.brilador.app.dialog.MyDialog;

public class DialogHelper {

    private static Dialog loadingDialog;
    private static Context loadingContext;

    public static void show(Context context) {
        if(loadingDialog == null || loadingContext != context){
            loadingDialog = new MyDialog(context, R.style.load_dialog);
            loadingContext = context;
        }

        loadingDialog.setCanceledOnTouchOutside(false);

        // The context must be an Activity or the cast throws; a finishing Activity gets no dialog
        // shown.
        if (!((Activity)context).isFinishing()) {
            loadingDialog.show();
        }
    }

    public static void dismiss() {
        try{
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Only a showing dialog is cleared, and errors from dismiss are swallowed.
                loadingDialog = null;
            }
        }catch (Exception e){}
    }
}
