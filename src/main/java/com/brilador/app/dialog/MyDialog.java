/*
 * Shows a loading indicator: every constructor inflates the loading_view layout as the dialog
 * content and has Glide load the loading drawable into its image view. With the one-argument
 * constructor the platform's default dialog theme applies, unlike CommonDialog, which supplies its
 * own style.
 */
package com.brilador.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brilador.app.R;

public class MyDialog extends Dialog {

    private View contentView;
    private ImageView loadingImage;

    public MyDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected MyDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
        setContentView(contentView);
        loadingImage = (ImageView) contentView.findViewById(R.id.img_loading);
        // The resource id is boxed so Glide treats it as a drawable resource id;
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(Integer.valueOf(R.drawable.loading)).into(loadingImage);
    }
}
