/*
 * Shows a confirm/cancel dialog built from one inflated layout and sized to 40% of the screen
 * width. Both of its buttons report to a single OnDialogButtonListener. Every constructor runs
 * initView, so the views and click wiring exist before any setter is called. Clicks go through
 * onClick, which forwards to the listener set last and does nothing when none is set.
 */
package com.brilador.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brilador.app.R;

/**
 * Neither button dismisses the dialog by itself; the listener receives the dialog and must close
 * it when that is wanted.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    private OnDialogButtonListener listener;

    public CommonDialog(@NonNull Context context) {
        // Without an explicit theme the dialog uses the update_custom_dialog style.
        super(context, R.style.update_custom_dialog);
        initView(context);
    }

    public CommonDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
        contentText = (TextView) contentView.findViewById(R.id.content);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is truncated to whole pixels, e.g. a 1080-pixel-wide display gives 432.
        params.width = (int) (width * 0.4);
        window.setAttributes(params);

        setContentView(contentView);
    }

    public void setContentText(String content) {
        // A null string is ignored, so the text set earlier stays on screen.
        if (content != null)
            contentText.setText(content);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
        }
    }

    public void setButtonListener (OnDialogButtonListener listener) {
        this.listener = listener;
    }

    public interface OnDialogButtonListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }

}
