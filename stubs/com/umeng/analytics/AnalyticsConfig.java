// Stand-in for the Umeng analytics SDK (not served): the channel given to MobclickAgent.startWithConfigure.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    static String channel;

    public static String getChannel(Context context) {
        return channel;
    }
}
