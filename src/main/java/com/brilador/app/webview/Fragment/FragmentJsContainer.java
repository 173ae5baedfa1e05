/*
 * Groups two JavaScript-callable postMessage receivers for the fragment's WebView.
 * StaticMessageBridge needs no outer instance. MessageBridge is an inner class, so it can only be
 * created through a FragmentJsContainer, which holds the fragment and a Gson instance.
 */
package com.brilador.app.webview.Fragment;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

public class FragmentJsContainer {
    private PJHWebViewFragment fragment;
    private Gson gson;

    public FragmentJsContainer(PJHWebViewFragment fragment) {
        this.fragment = fragment;
        this.gson = new Gson();
    }

    public static class StaticMessageBridge {
        @JavascriptInterface
        public void postMessage(String paramsJson) {
        }
    }

    public class MessageBridge {
        @JavascriptInterface
        public void postMessage(String paramsJson) {
        }
    }

}
