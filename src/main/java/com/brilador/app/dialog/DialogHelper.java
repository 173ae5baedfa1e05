/*
 * Builds and shows app dialogs from static methods: a two-button message dialog the size of the
 * screen, a one-button message dialog sized to part of the screen, and a bottom dialog that is
 * returned unshown. The two message dialogs wrap each button click so that the caller's listener
 * runs before the dialog is dismissed. They also forward back-key events to an optional key
 * listener and record themselves in currentDialog once shown.
 */
package com.brilador.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.utils.ScreenUtils;

public class DialogHelper {

    /**
     * Holds the last dialog shown by showCustomDialog or showTouchDialog; each call replaces it,
     * and createBottomDialog never sets it.
     */
    public static Dialog currentDialog = null;

    // 自定义点击事件
    public static void showCustomDialog(Context context, String message, final View.OnClickListener cancelListener, final View.OnClickListener confirmListener, final DialogInterface.OnKeyListener keyListener) {
        // Both click listeners are called without a null check, so callers must pass non-null
        // ones; keyListener may be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.custom_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        TextView text = (TextView) dialogView.findViewById(R.id.dialog_edit);
        text.setText(message);
        Button btn_can, btn_ok;
        btn_can = (Button) dialogView.findViewById(R.id.btn_cancel);
        btn_ok = (Button) dialogView.findViewById(R.id.btn_comfirm);
        // The dialog is created before the button handlers so they can capture it and dismiss it
        // after the caller's listener returns.
        final AlertDialog ad = builder.create();
        btn_can.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
                ad.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmListener.onClick(v);
                ad.dismiss();
            }
        });

        Window dialogWindow = ad.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width and height come from ScreenUtils, so the dialog window takes the full screen size.
        lp.width = ScreenUtils.getScreenWidth(context);
        lp.height = ScreenUtils.getScreenHeight(context);
        dialogWindow.setAttributes(lp);
        ad.setInverseBackgroundForced(true);
        // Touches outside do not close it, but setCancelable(true) above still lets the back key
        // cancel it.
        ad.setCanceledOnTouchOutside(false);
        ad.show();
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // onKey runs for every key event, so one back press reaches keyListener twice,
                // once for the down and once for the up event; the back case falls into default,
                // which only breaks.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        System.out.println("dismiss  listener----------");
                        if (keyListener != null)
                            keyListener.onKey(dialog, keyCode, event);
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the dialog's normal back
                // handling still cancels it whatever keyListener returns.
                return false;
            }
        });
        currentDialog = ad;
    }

    public static void showDialog(Context context, String message, View.OnClickListener listener) {
        // Gives a one-button dialog with no key listener; listener must be non-null since the
        // cancel button calls it directly.
        showTouchDialog(context, message, listener, null);
    }

    // 自定义点击事件
    public static void showTouchDialog(Context context, String message, final View.OnClickListener cancelListener, final DialogInterface.OnKeyListener keyListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.custom_touch_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        TextView text = (TextView) dialogView.findViewById(R.id.dialog_edit);
        text.setText(message);
        Button btn_can;
        btn_can = (Button) dialogView.findViewById(R.id.btn_cancel);
        final AlertDialog ad = builder.create();
        btn_can.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
                ad.dismiss();
            }
        });

        Window dialogWindow = ad.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();

        WindowManager.LayoutParams p = ad.getWindow().getAttributes();
        // Integer truncation applies, e.g. a 1920 by 1080 display gives 576 pixels high and 540
        // wide.
        p.height = (int) (wm.getDefaultDisplay().getHeight() * 0.3);   //高度设置为屏幕的0.3
        p.width = (int) (wm.getDefaultDisplay().getWidth() * 0.5);    //宽度设置为屏幕的0.5
        ad.getWindow().setAttributes(p);     //设置生效


        ad.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
        ad.setCanceledOnTouchOutside(false);
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        System.out.println("dismiss  listener----------");
                        if (keyListener != null)
                            keyListener.onKey(dialog, keyCode, event);
                    default:
                        break;
                }
                return false;
            }
        });
        ad.setInverseBackgroundForced(true);
        ad.show();
        currentDialog = ad;

    }

    public static Dialog createBottomDialog(Context context, View bottomView) {
        // The dialog is only configured and returned; the caller shows it, and it is not tracked
        // in currentDialog.
        Dialog alertDialog = new Dialog(context, R.style.MyDialogStyleBottom);
        alertDialog.setContentView(bottomView);
        alertDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = alertDialog.getWindow();
        int width = ScreenUtils.getScreenWidth(context);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        // Gravity pins the window to the bottom edge and AnimBottom supplies its enter and exit
        // animations.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        return alertDialog;
    }
}
