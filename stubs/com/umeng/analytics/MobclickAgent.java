// Stand-in for the Umeng analytics SDK (not served): keeps the channel the app starts it with and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        AnalyticsConfig.channel = config.channelId;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
