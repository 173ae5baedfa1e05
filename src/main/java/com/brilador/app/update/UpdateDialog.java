/*
 * Themed dialog whose layout and view references are created in onCreate, which runs the first
 * time show() is called. Its view fields are public so callers can set button text and listeners
 * directly, but this works only after the dialog has been shown once.
 */
package com.brilador.app.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilador.app.R;

public class UpdateDialog extends Dialog {
    /**
     * Kept for the inflater lookup in onCreate.
     */
    Context context;
    public ScrollView scrollView;
    public TextView contentText;
    public Button okButton, cancelButton;
    public LinearLayout buttonLayout;

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops any layout params on the XML root; setContentView
        // then supplies the dialog's own params.
        View updateView = inflater.inflate(R.layout.update_custom_dailog, null);
        setContentView(updateView);
        scrollView = (ScrollView) updateView.findViewById(R.id.sv_update_layout);
        contentText = (TextView) updateView.findViewById(R.id.tv_update_context);
        okButton = (Button) updateView.findViewById(R.id.dialog_button_ok);
        cancelButton = (Button) updateView.findViewById(R.id.dialog_button_cancel);
        buttonLayout = (LinearLayout) updateView.findViewById(R.id.ll_ok_cancel_layout);
    }


    /**
     * Uses contentText, so it works only after onCreate has run.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }
}
