/*
 * WebView subclass that adds a thin progress bar overlay, a versioned user agent, a cache mode
 * chosen by connectivity, and redirection to a bundled offline page on network or HTTP failures.
 * Every constructor runs initWebView, which installs ProgressChromeClient and an anonymous
 * WebViewClient. The chrome client drives the bar through animateProgress and finishProgress,
 * which share lastProgress and progressFinishing. onScrollChanged keeps the bar at the visible top
 * edge and forwards scrolls to an optional listener. Page titles are reported through
 * OnWebViewClickListener, and isExternalLink decides whether a URL leaves the H5 origin.
 */
package com.brilador.app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.mi.xrefreshview.PullableWebView;
import com.brilador.app.R;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.NetworkUtils;

/**
 * Intro：自定义WebView.
 */
public class PJHWebView extends PullableWebView {

    /**
     * 加载进度条.
     */
    private ProgressBar progressBar;

    /**
     * 上次的加载进度.
     */
    private int lastProgress = 0;

    public float scaleFactor;

    private int scrollOffset;

    /**
     * 滚动监听器.
     */
    private OnScrollListener scrollListener = null;

    /**
     * Bundled asset page loaded in place of the failed page when a connection error or main-frame
     * HTTP error is detected.
     */
    private String errorPageUrl = "file:///android_asset/html/network.html";

    /**
     * Set to true by the error callbacks, and not reset anywhere in this class, so readers must
     * clear it themselves.
     */
    public boolean hasLoadError = false;

    /**
     * 网页点击监听器.
     */
    private OnWebViewClickListener clickListener;

    /**
     * 进度条是否结束中.
     */
    private boolean progressFinishing = false;

    /**
     * 是否需要清除历史记录.
     */
    private boolean needClearHistory;

    /**
     * 滚动监听器.
     */
    public interface OnScrollListener {
        void onScrolled(WebView webview, int l, int t, int oldl, int oldt);
    }

    /**
     * 网页点击监听器.
     */
    public interface OnWebViewClickListener {
        void onWebViewClick(WebView view, String title);
    }

    /**
     * 获取网页点击监听器.
     *
     * @return 网页点击监听器.
     */
    public OnWebViewClickListener getOnWebViewClickListener() {
        return this.clickListener;
    }

    /**
     * 设置网页点击监听器.
     *
     * @param webViewClickListener 网页点击监听器.
     */
    public void setOnWebViewClickListener(OnWebViewClickListener webViewClickListener) {
        this.clickListener = webViewClickListener;
    }

    public PJHWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public PJHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public PJHWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    public PJHWebView(Context context, AttributeSet attrs, ProgressBar progressBar) {
        super(context, attrs);
        this.progressBar = progressBar;
        initWebView(context);
    }

    public PJHWebView(Context context, AttributeSet attrs, int defStyleAttr, ProgressBar progressBar) {
        super(context, attrs, defStyleAttr);
        this.progressBar = progressBar;
        initWebView(context);
    }

    public PJHWebView(Context context, ProgressBar progressBar) {
        super(context);
        this.progressBar = progressBar;
        initWebView(context);
    }

    /**
     * 初始化WebView.
     *
     * @param context 上下文对象.
     */
    private void initWebView(Context context) {
        String basicUserAgent = getSettings().getUserAgentString();
        // Appends " PJHWebView/" and the app version name to the default agent, so pages and
        // servers can recognise this container and its version.
        getSettings().setUserAgentString(basicUserAgent + " PJHWebView/" + NetworkUtils.getVersionName(context));
        // Cached copies are preferred even when stale both offline and online from KitKat on;
        // online below KitKat the normal cache policy applies.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowUniversalAccessFromFileURLs(true);

        // Constructors that take a ProgressBar assign it before this call, so only the other
        // constructors create a new horizontal bar.
        if (progressBar == null) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        }
        // Places the bar at (0,0), full width and 10 pixels tall; onScrollChanged later moves x
        // and y so it stays at the top of the visible area.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0);
        progressBar.setLayoutParams(layoutParams);
        Drawable process = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(process);
        progressBar.setVisibility(VISIBLE);
        addView(progressBar);

        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Only DNS, connection and timeout failures swap in the error page; other error
                // codes leave the page as loaded.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    // Clearing to about:blank first hides the WebView's built-in error content
                    // before the asset page loads.
                    webView.loadUrl("about:blank");
                    if (!webView.equals(errorPageUrl)) {
                        webView.loadUrl(errorPageUrl);
                    }
                    hasLoadError = true;
                }
            }

            // Called only from API 23; 404 and 500 responses for the main frame trigger the error
            // page, while failing subresources such as images are ignored.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                System.out.println("onReceivedHttpError code = " + statusCode);
                if ((404 == statusCode || 500 == statusCode) && request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    if (!view.equals(errorPageUrl)) {
                        view.loadUrl(errorPageUrl);
                    }
                    hasLoadError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the request, so the page with the invalid
                // certificate is not loaded.
                handler.cancel();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, HTTP subresources are blocked on HTTPS pages.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * 滚动改变监听.
     *
     * @param l    X方向滚动的距离.
     * @param t    Y方向滚动的距离.
     * @param oldl 旧的X方向滚动的距离.
     * @param oldt 旧的Y方向滚动的距离.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast holds because initWebView gives progressBar AbsoluteLayout params; moving them
        // by the scroll offsets keeps the bar on screen.
        final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * WebView客户端代理类.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Read before any change, so animateProgress starts from the value currently shown.
            lastProgress = progressBar.getProgress();
            // The flag makes repeated callbacks at 100 start only one fade; for example, 40 then
            // 100 animates to 40, then sets 100 and fades the bar out over 1.5 s.
            if (newProgress >= 100 && !progressFinishing) {
                progressFinishing = true;
                progressBar.setProgress(newProgress);
                finishProgress(progressBar.getProgress());
            } else {
                // 新的加载开始时重新显示上次结束后隐藏的进度条
                if (!progressFinishing) {
                    progressBar.setAlpha(1f);
                    progressBar.setVisibility(VISIBLE);
                }
                // While a fade is running, progress below 100 still animates, but the bar is not
                // made visible again until the fade ends.
                animateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != clickListener) {
                // The listener receives every new title, not only titles that follow a click.
                clickListener.onWebViewClick(PJHWebView.this, title);
            }
            // Below API 23 onReceivedHttpError is never called, so a title containing 404, 500 or
            // Error triggers the error page instead; hasLoadError is not set on this path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                view.loadUrl("about:blank");
                view.loadUrl(errorPageUrl);
            }
        }

    }

    /**
     * 完成进度条.
     *
     * @param fromProgress 加载的进度.
     */
    private void finishProgress(final int fromProgress) {
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                // finishProgress runs after the bar was set to newProgress, so at the bar's
                // default maximum of 100 the offset is 0 and only alpha changes; starting from 80,
                // a fraction of 0.5 would show 90.
                int offset = 100 - fromProgress;
                progressBar.setProgress((int) (fromProgress + offset * fraction));
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 and hiding the bar prepares it for the next load, and clearing
                // the flag lets onProgressChanged show it again.
                progressBar.setProgress(0);
                progressBar.setVisibility(GONE);
                progressFinishing = false;
            }
        });
        progressAnimator.start();
    }

    /**
     * 设置滚动监听.
     *
     * @param scrollListener 滚动监听器.
     */
    public void setScrollViewListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void animateProgress(int toProgress) {
        // Animates from the value read in onProgressChanged to the new value over 300 ms; each
        // callback starts a new animator without cancelling earlier ones.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, toProgress);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * 是否为外部链接：http(s) 地址且与 H5 地址 ApiConfig.baseUrl 不同源（协议、主机和端口）.
     * 外部页面交给浏览器打开，不在带 JS 桥的 WebView 中加载.
     *
     * @param url 链接地址.
     */
    public static boolean isExternalLink(String url) {
        // Scheme and authority are compared as one case-insensitive string, so a URL that differs
        // only in scheme or port counts as external, and so does an explicit default port when the
        // base URL omits it. Any scheme other than http or https returns false.
        Uri link = Uri.parse(url);
        Uri home = Uri.parse(ApiConfig.baseUrl);
        return ("http".equalsIgnoreCase(link.getScheme()) || "https".equalsIgnoreCase(link.getScheme()))
                && !(link.getScheme() + "://" + link.getAuthority()).equalsIgnoreCase(home.getScheme() + "://" + home.getAuthority());
    }

    public boolean isNeedClearHistory() {
        // Only stored here; nothing in this class reads it.
        return needClearHistory;
    }

    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

}
