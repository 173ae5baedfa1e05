/*
 * Bridges pull-to-refresh gestures to a web page. Pulling down runs the named JavaScript function
 * in the WebView through a javascript: URL and reports success at once. Load-more only reports
 * success. With the one-argument constructor jsFunction stays null until setJsFunction is called.
 */
package com.brilador.app.webview;

import android.webkit.WebView;

import com.mi.xrefreshview.PullToRefreshLayout;

public class JsRefreshListener implements PullToRefreshLayout.OnPullListener {

    private WebView webView;

    private String jsFunction;

    public JsRefreshListener(WebView webView) {
        this.webView = webView;
    }

    public JsRefreshListener(WebView webView, String jsFunction) {
        this.webView = webView;
        this.jsFunction = jsFunction;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        webView.loadUrl("javascript:" + jsFunction + "()");
        // The refresh is marked finished right after the script is dispatched, without waiting for
        // the page function to complete.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public String getJsFunction() {
        return jsFunction;
    }

    public void setJsFunction(String jsFunction) {
        this.jsFunction = jsFunction;
    }
}
