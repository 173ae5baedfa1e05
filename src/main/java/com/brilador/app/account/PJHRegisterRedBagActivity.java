/*
 * Shows the post-registration reward page in a web view and makes both left buttons close it and
 * broadcast the home action.
 */
package com.brilador.app.account;

import android.content.Intent;
import android.view.View;

import com.brilador.app.utils.ApiConfig;
import com.brilador.app.webview.PJHWebViewActivity;

/**
 * 注册折算券弹窗
 */
public class PJHRegisterRedBagActivity extends PJHWebViewActivity {
    @Override
    public void applyStatusBarStyle() {
    }
    @Override
    public void initViews() {
        super.initViews();
        leftButton.setOnClickListener(new HomeClickListener());
        leftButton1.setOnClickListener(new HomeClickListener());
    }


    @Override
    public String getHomeUrl() {
        String rate = getIntent().getStringExtra("rate");
        String ticketType = getIntent().getStringExtra("ticketType");
        String ticketStr = getIntent().getStringExtra("ticketStr");
        // The URL is built from the three extras set by the register screen; an extra that is
        // absent appears as the text "null", e.g. "rate=null".
        return ApiConfig.userSuccessUrl + "?rate=" + rate + "&ticketType=" + ticketType + "&ticketStr=" + ticketStr ;
    }

    @Override
    public void adjustTitleBar() {
    }

    @Override
    public void adjustTitleBarAlt() {

    }

    class HomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
            sendBroadcast(new Intent("com.pjh.app.home"));
        }
    }
}
