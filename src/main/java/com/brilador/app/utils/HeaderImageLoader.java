/*
 * Loads an image URL into an ImageView through Glide and shows the user header drawable while the
 * image loads.
 */
package com.brilador.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.brilador.app.R;

public class HeaderImageLoader {
    public static void loadHeaderImage(Context context, String imgUrl, ImageView imageView) {
        com.bumptech.glide.Glide.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.icon_user_header)
                .into(imageView);
    }
}
