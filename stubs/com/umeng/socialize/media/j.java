// Stand-in for the Umeng share SDK's image media (not served; named as ShareHelper calls it).
package com.umeng.socialize.media;

import android.content.Context;

public class j {

    final String imageUrl;

    public j(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
