// Replacement for the Sina Weibo SDK's UIUtils (not served): dp to pixels.
package com.sina.weibo.sdk.utils;

import android.content.Context;

public class UIUtils {

    public static int dip2px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
