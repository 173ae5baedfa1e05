/*
 * Shows the buy page in the shared web view fragment by returning ApiConfig.buyUrl as its home
 * URL.
 */
package com.brilador.app.fragment;

import com.brilador.app.utils.ApiConfig;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;

public class BuyFragment extends PJHWebViewFragment {

    @Override
    public String getHomeUrl() {
        return ApiConfig.buyUrl;
    }
}
