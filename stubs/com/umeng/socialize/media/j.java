// Stand-in for the Umeng share SDK's image media (not served; named as ShareHelper calls it).
package com.umeng.socialize.media;

import android.content.Context;

public class j {

    public j(Context context, String imageUrl) {
    }
}
