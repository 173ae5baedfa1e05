/*
 * Web view fragment whose start page is ApiConfig.sellUrl; every other behaviour comes from
 * PJHWebViewFragment.
 */
package com.brilador.app.fragment;

import com.brilador.app.utils.ApiConfig;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;

/**
 * 卖票页：只有首页地址与 PJHWebViewFragment 不同
 */
public class SellFragment extends PJHWebViewFragment {

    @Override
    public String getHomeUrl() {
        return ApiConfig.sellUrl;
    }
}
