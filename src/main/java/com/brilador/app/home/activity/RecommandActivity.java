/*
 * Web view screen whose start address is built from the launching Intent: the int extra "type"
 * picks a page, and other extras become query parameters. While it lives, it reloads its home page
 * on each REFRESH_ACTION broadcast. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.brilador.app.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brilador.app.utils.ApiConfig;
import com.brilador.app.webview.PJHWebViewActivity;

/**
 * H5 page opened from the home taps. The int extra "type" picks the page; type 20 loads the
 * "href" extra as it is.
 */
public class RecommandActivity extends PJHWebViewActivity {

    /**
     * Action string that a sender must use for the broadcast that reloads this screen.
     */
    public static final String REFRESH_ACTION = "com.pjh.app.refresh.RecommandActivity";

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadHome();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(refreshReceiver, new IntentFilter(REFRESH_ACTION));
    }

    @Override
    public String getHomeUrl() {
        Intent intent = getIntent();
        // A missing type reads as -1 and so takes the superclass's default page.
        switch (intent.getIntExtra("type", -1)) {
            case 0:
                // Missing extras are appended as the text "null". For example, projectId 12 with
                // no projectType gives ?projectId=12&projectType=null.
                return ApiConfig.investDetailUrl + "?projectId=" + intent.getStringExtra("projectId")
                        + "&projectType=" + intent.getStringExtra("projectType");
            case 8:
                String articleId = intent.getStringExtra("articleId");
                // Without an articleId the notice list opens; with one, that notice's detail page
                // opens.
                return articleId == null ? ApiConfig.noticeUrl : ApiConfig.noticeDetailUrl + "?articleId=" + articleId;
            case 9:
                return ApiConfig.buyDetailUrl + "?projectId=" + intent.getStringExtra("projectId");
            case 10:
                return ApiConfig.sellDetailUrl + "?projectId=" + intent.getStringExtra("projectId");
            case 16:
                return ApiConfig.creditUrl;
            case 18:
                return ApiConfig.intelligentUrl;
            case 19:
                return ApiConfig.trusteeshipUrl;
            case 20:
                // Returns null when no href extra was passed.
                return intent.getStringExtra("href");
            default:
                return super.getHomeUrl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
}
