package com.brilador.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.brilador.app.R;

public class HeaderImageLoader {
    public static void loadHeaderImage(Context context, String imgUrl, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(imgUrl)
                .j(R.drawable.icon_user_header)
                .a(imageView);
    }
}
