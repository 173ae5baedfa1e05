/*
 * Shows the market page in the shared web view fragment and replaces its WebViewClient to track
 * navigation. Navigation shows MainActivity's bottom bar only on the market home URL and hides it
 * elsewhere. The request-based callback also hides leftText1 on that URL and shows it elsewhere. A
 * touch listener enables the refresh layout only when the page is scrolled to the top, finished
 * pages get cookies injected, and host, connection and timeout errors switch to a bundled offline
 * page.
 */
package com.brilador.app.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilador.app.MainActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppLogger;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;

public class MarketFragment extends PJHWebViewFragment {
    /**
     * Local asset page shown after a network failure in onReceivedError.
     */
    private String networkUrl = "file:///android_asset/html/network.html";

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        AppLogger.getInstance().error("initView");
        getWebView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Enabling refresh only at scroll position 0 keeps a downward drag inside
                        // a scrolled page from triggering a refresh.
                        if (getWebView().getScrollY() <= 0) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles taps.
                return false;
            }
        });

        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL string must match exactly, so a trailing slash or query counts as
                // another page and hides the bottom bar.
                if (url.equals(ApiConfig.investApiUrl)) {
                    ((MainActivity) getActivity()).setBottomBarVisible(true);
                } else {
                    ((MainActivity) getActivity()).setBottomBarVisible(false);
                }
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page finishes loading, so cookies are reapplied on each
                // navigation.
                injectCookies();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().equals(ApiConfig.investApiUrl)) {
                    ((MainActivity) getActivity()).setBottomBarVisible(true);
                    leftText1.setVisibility(View.INVISIBLE);
                } else {
                    ((MainActivity) getActivity()).setBottomBarVisible(false);
                    leftText1.setVisibility(View.VISIBLE);
                }
                // WebViewClient's default for this overload forwards to the String overload above,
                // which sets the bottom bar again, loads the URL and returns true.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host lookup, connection and timeout failures switch to the offline page;
                // other error codes leave the page as is.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    // Loading about:blank first replaces the failed page before the bundled
                    // offline page is loaded.
                    view.loadUrl("about:blank");
                    view.loadUrl(networkUrl);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error statuses are only logged; the page is not replaced.
                int statusCode = errorResponse.getStatusCode();
                System.out.println("onReceivedHttpError code = " + statusCode);
            }

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void applyNavConfig(String config) {
        super.applyNavConfig(config);
    }

    @Override
    public String getHomeUrl() {
        return ApiConfig.investApiUrl;
    }
}
