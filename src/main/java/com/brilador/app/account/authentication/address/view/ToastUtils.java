/*
 * Shows a short toast whose text is replaced by a single image, centred at the bottom and offset
 * 250 pixels up.
 */
package com.brilador.app.account.authentication.address.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class ToastUtils {
    public static void showImageToast(Context context,int imgRes) {
        Toast mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 250);

        // Casts the default toast view to LinearLayout; this fails if getView returns null or a
        // different view type.
        LinearLayout ll = (LinearLayout) mToast.getView();

        ImageView image = new ImageView(context);
        image.setImageResource(imgRes);
        ll.removeAllViews();
        // The color string has zero alpha, which makes the container transparent so only the image
        // shows.
        ll.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        ll.addView(image, 0);
        mToast.show();
    }
 
}
