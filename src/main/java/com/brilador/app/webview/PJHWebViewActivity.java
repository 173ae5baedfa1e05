/*
 * Hosts a PJHWebView under two alternative title bars, navLayout and navLayout1, each with left,
 * center and right text views. Page script reaches the activity through an ActivityJsBridge
 * registered as PJHAppJSInterface, and the public methods below take JSON strings, beans and
 * action names that set titles, buttons, colors and pull-down refresh. onCreate builds the views
 * with initViews, which ends by loading getHomeUrl, then pads the title bars by the status bar
 * height and registers two receivers that onDestroy unregisters. Network errors swap in a bundled
 * error page, and pageLoadFailed then makes back actions close the activity. Long-pressing an
 * image records its address and offers a popup whose save item downloads the image into the
 * external Download folder off the main thread.
 */
package com.brilador.app.webview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mi.xrefreshview.PullToRefreshLayout;
import com.brilador.app.R;
import com.brilador.app.account.authentication.bean.UpLoadImageBean;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.CommonDialog;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.IconPicker;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.webview.bean.PullDownBean;
import com.brilador.app.webview.bean.WebViewExteriorBean;
import com.sina.weibo.sdk.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for all six title bar views, but onClick only handles the left and right
 * ones.
 */
public class PJHWebViewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created in onCreate and registered there; it swaps between the error page and the home page
     * as wifi connectivity changes.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * navLayout1 and its four views form the bar used in the non-full-screen style, and navLayout
     * (below) is the full-screen bar; most updates write both sets so they show the same content.
     */
    protected LinearLayout navLayout1;

    protected TextView leftButton1;

    protected TextView titleText1;

    protected TextView centerText1;

    protected TextView rightText1;
    protected LinearLayout navLayout;

    protected TextView leftButton;

    protected TextView titleText;

    protected TextView centerText;

    protected TextView rightText;

    /**
     * Set when a host lookup, connect or timeout error hits; while true, both the back key and the
     * left button finish the activity instead of stepping back in web history.
     */
    public boolean pageLoadFailed = false;
    /**
     * Bundled asset page shown on network loss; ConnectivityReceiver also compares it with
     * webView.getUrl() to tell whether this page is the one currently showing.
     */
    private String errorPageUrl = "file:///android_asset/html/network.html";
    /**
     * 网页title
     */
    private String pageTitle = "";

    /**
     * True once applyNavBarJson has stored pageTitle; onPageStarted clears it, so a title sent by
     * the page lasts only until the next navigation, and onWebViewClick prefers pageTitle over the
     * web title while it is set.
     */
    private boolean titleFromBridge = false;

    /**
     * Written by the long-press handler on the UI thread and read later by DownloadImageTask on
     * its background thread.
     */
    private String downloadUrl = "";

    /**
     * Stored by setNavActions and consumed by runNavAction when either right button is clicked:
     * "LINK" loads rightActionUrl, "CLICK" calls rightActionJs as a JavaScript function with no
     * arguments.
     */
    protected String rightActionType;

    protected String rightActionUrl;

    protected String rightActionJs;

    protected PullToRefreshLayout refreshLayout;

    /**
     * Built in initViews while pullAction is still null; applyPullDownConfig later passes it the
     * real function name through setJsFunction.
     */
    protected JsRefreshListener pullRefreshHandler;

    protected PJHWebView webView;

    protected String pullAction;

    /**
     * Given the activity as context; onActivityResult forwards every result to it so a picked
     * image can come back and be uploaded.
     */
    private IconPicker imageUploadHelper;

    /**
     * These three actions are handled by storageReceiver; ENVIRONMENT_ACTION is also sent by this
     * activity from onPageFinished, so each finished page gets fetchUrl written into its
     * localStorage.
     */
    public static final String CLEAR_LOCAL_STORAGE_ACTION = "com.pjh.app.ClearLocalStorege.ACTION";
    public static final String ADD_LOCAL_STORAGE_ACTION = "com.pjh.app.AddLocalStorege.ACTION";
    public static final String ENVIRONMENT_ACTION = "com.brilador.app.envirment.ACTION";


    /**
     * Turns each broadcast into javascript: URLs run in the current page, placing the stored
     * values between single quotes as they come from AppPreferences; it does nothing while webView
     * is still null.
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null) {
                if (intent.getAction().equals(CLEAR_LOCAL_STORAGE_ACTION)) {
                    webView.loadUrl("javascript:localStorage.removeItem('sessionId');");
                    webView.loadUrl("javascript:localStorage.removeItem('phone');");
                } else if (intent.getAction().equals(ADD_LOCAL_STORAGE_ACTION)) {
                    // Values are read at receive time, so a session saved just before the
                    // broadcast is the one written; for example a sessionId of abc becomes
                    // javascript:localStorage.setItem('sessionId','abc');
                    String sessionId = AppPreferences.getInstance(getApplicationContext()).getSessionId();
                    String phone = AppPreferences.getInstance(getApplicationContext()).getPhone();
                    webView.loadUrl("javascript:localStorage.setItem('sessionId','" + sessionId + "');");
                    webView.loadUrl("javascript:localStorage.setItem('phone','" + phone + "');");
                } else if (intent.getAction().equals(ENVIRONMENT_ACTION)) {
                    String url = AppPreferences.getInstance(PJHWebViewActivity.this).getFetchUrl();
                    webView.loadUrl("javascript:localStorage.setItem('fetchUrl','" + url + "');");
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout must exist before initViews looks up views, and the
        // receivers are registered only after initViews, because ConnectivityReceiver uses webView
        // without a null check.
        super.onCreate(savedInstanceState);
        int layout = R.layout.activity_pjhwebview_layout;
        setContentView(layout);
        SoftKeyboardHelper.attachTo(this);
        imageUploadHelper = new IconPicker();
        imageUploadHelper.setContext(this);
        initViews();
        // adjustTitleBar is guarded by titleBarAdjusted, while adjustTitleBarAlt has no guard and
        // is run only here.
        adjustTitleBar();
        adjustTitleBarAlt();

        // 监听网络变化
        connectivityReceiver = new ConnectivityReceiver();


        // All three actions reach ConnectivityReceiver, but it reacts only to
        // NETWORK_STATE_CHANGED_ACTION.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(connectivityReceiver, filter);

        IntentFilter filter1 = new IntentFilter(CLEAR_LOCAL_STORAGE_ACTION);
        filter1.addAction(ADD_LOCAL_STORAGE_ACTION);
        filter1.addAction(ENVIRONMENT_ACTION);

        registerReceiver(storageReceiver, filter1);
    }

    /**
     * 设置导航栏组件的状态和信息
     *
     * @param data json格式字符串
     */
    public void applyNavBarJson(String data) {
        // Does nothing before initViews has found centerText. The work is posted to the UI thread
        // because views may only be changed there, whichever thread calls in. A missing "title"
        // throws JSONException, which the outer catch swallows, so nothing changes. The other keys
        // are optional, with defaults type "", tabbarIsVisible "0" and backBtnIsVisible "1".
        if (centerText != null) {
            final String json = data;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (json != null) {
                            JSONObject jsonObj = new JSONObject(json);
                            // Setting titleFromBridge here makes later onWebViewClick calls keep
                            // this title rather than the web page's own title.
                            String title = jsonObj.getString("title");
                            pageTitle = title;
                            titleFromBridge = true;
                            String type = "";
                            try {
                                type = jsonObj.getString("type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String isVisible = "0";
                            try {
                                isVisible = jsonObj.getString("tabbarIsVisible");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String isShow = "1";
                            try {
                                isShow = jsonObj.getString("backBtnIsVisible");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            titleText.setText(title);
                            titleText1.setText(title);
                            if (isVisible.equals("1")) {
                                navLayout.setVisibility(View.GONE);
                                navLayout1.setVisibility(View.VISIBLE);
                            } else {
                                navLayout.setVisibility(View.GONE);
                                navLayout1.setVisibility(View.VISIBLE);
                            }
                            // Only the string "1" shows the left buttons; any other value, such as
                            // "0", hides them as INVISIBLE, so they keep their space in the bar.
                            // For example {"title":"Home","backBtnIsVisible":"0"} sets both titles
                            // to Home and hides both back buttons.
                            if (isShow.equals("1")) {
                                leftButton1.setVisibility(View.VISIBLE);
                                leftButton.setVisibility(View.VISIBLE);
                            } else {
                                leftButton1.setVisibility(View.INVISIBLE);
                                leftButton.setVisibility(View.INVISIBLE);
                            }
                            if (type.equals("ERROR")) {
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 初始化视图和webview
     */
    @Override
    public void initViews() {
        // commonDialog is created first because the WebViewClient below uses it for tel: links,
        // and the home URL is loaded only at the very end, after the bridge and client are
        // installed.
        commonDialog = new CommonDialog(this);
        navLayout1 = (LinearLayout) findViewById(R.id.linear_style_layout1);
        navLayout = (LinearLayout) findViewById(R.id.linear_style_layout);
        leftButton1 = (TextView) findViewById(R.id.tv_left1);
        leftButton1.setOnClickListener(this);
        titleText1 = (TextView) findViewById(R.id.tv_title1);
        centerText1 = (TextView) findViewById(R.id.tv_center1);
        centerText1.setOnClickListener(this);
        rightText1 = (TextView) findViewById(R.id.tv_right1);
        rightText1.setOnClickListener(this);
        leftButton = (TextView) findViewById(R.id.tv_left);
        leftButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        centerText = (TextView) findViewById(R.id.tv_center);
        centerText.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setOnClickListener(this);

        webView = (PJHWebView) findViewById(R.id.content_view);
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch; a null or unknown
                // result returns at once, and only an image result shows the popup.
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result)
                    return false;

                if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE)
                    return false;

                // Create popup menu
                int imageTypePopupWidth = UIUtils.dip2px(120, PJHWebViewActivity.this);
                int imageTypePopupHeight = UIUtils.dip2px(45, PJHWebViewActivity.this);
                final LongClickImagePopup actionPopup = new LongClickImagePopup(
                        PJHWebViewActivity.this, LongClickImagePopup.ACTION_CODE_5, imageTypePopupWidth, imageTypePopupHeight);

                switch (result.getType()) {
                    case WebView.HitTestResult.UNKNOWN_TYPE: // Nothing
                        break;
                    case WebView.HitTestResult.ANCHOR_TYPE: // Nothing
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE: // No Thing
                        break;
                    case WebView.HitTestResult.IMAGE_TYPE: // just support
                        // download
                        downloadUrl = result.getExtra();

                        // Show the popup menu
                        actionPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, touchX, touchY + 10);
                        break;
                }
                View viewImage = actionPopup.findItemView(R.id.item_longclicked_viewImage);
                View saveImage = actionPopup.findItemView(R.id.item_longclicked_saveImage);

                // View Image
                viewImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        actionPopup.dismiss();
                    }
                });
                // Save Image
                saveImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        actionPopup.dismiss();
                        // The task is started with no arguments; saveImage takes the address from
                        // downloadUrl instead.
                        new DownloadImageTask().execute();
                    }
                });
                // Returning false leaves the long press unconsumed, so WebView's default handling
                // still runs.
                return false;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the WebView still receives every touch; the listener only records
            // where the finger is for the long-press popup.
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // 记录 touchX touchY
                touchX = (int) ev.getRawX();
                touchY = (int) ev.getRawY();
                return false;
            }
        });


        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullRefreshHandler = new JsRefreshListener(webView, pullAction);
        refreshLayout.setOnPullListener(pullRefreshHandler);
        // Both pull directions start disabled, and only applyPullDownConfig with type OPEN turns
        // pull-down on.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setPullDownEnable(false);
        // The whole user agent is replaced by this single token, and LOAD_NO_CACHE makes each load
        // fetch resources from the network rather than the cache.
        webView.getSettings().setUserAgentString("PJHWebView");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        ActivityJsBridge bridge = new ActivityJsBridge(this);
        // Page script reaches the bridge as window.PJHAppJSInterface.
        webView.addJavascriptInterface(bridge, "PJHAppJSInterface");
        webView.setOnWebViewClickListener(new PJHWebView.OnWebViewClickListener() {

            @Override
            public void onWebViewClick(WebView view, String title) {
                if (titleFromBridge) {
                    titleText.setText(pageTitle);
                    titleText1.setText(pageTitle);
                } else {
                    titleText.setText(title);
                    titleText1.setText(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Always returns true, so WebView never navigates on its own. A tel: link opens a
                // confirm dialog showing the number without its prefix, for example tel:12345
                // shows 12345, and confirming opens the dialer with ACTION_DIAL, which does not
                // place the call. External links go to another app through ACTION_VIEW, and any
                // other URL is loaded in this view.
                if (url.startsWith("tel:")) {
                    commonDialog.setContentText(url.replaceAll("tel:", ""));
                    commonDialog.setButtonListener(new CommonDialog.OnDialogButtonListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    commonDialog.show();
                } else if (PJHWebView.isExternalLink(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else
                    view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 清空标题
                titleFromBridge = false;
                pageTitle = "";
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only these three network-level errors switch to the error page; other errors
                // keep WebView's default behaviour. Loading about:blank first clears the failed
                // page's content.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    view.loadUrl("about:blank");
                    if (!view.equals(errorPageUrl)) {
                        view.loadUrl(errorPageUrl);
                    }
                    pageLoadFailed = true;
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The HTTP status is only logged; the page is shown as the server returned it.
                int code = errorResponse.getStatusCode();
                System.out.println("onReceivedHttpError code = " + code);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Broadcasting ENVIRONMENT_ACTION reaches this activity's own storageReceiver,
                // which writes fetchUrl into the localStorage of the page that just finished.
                sendBroadcast(new Intent(ENVIRONMENT_ACTION));
            }

        });
        webView.loadUrl(getHomeUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences.getInstance(getApplicationContext()).setToLogin(1);
    }

    /**
     * 返回首页地址
     */
    public String getHomeUrl() {
        // Public and not final, so a subclass that overrides it changes the start page for
        // initViews, reloadHome and ConnectivityReceiver alike.
        return ApiConfig.userSuccessUrl;
    }

    @Override
    public void onBackPressed() {
        // Goes back through web history unless there is none or a load has failed, in which case
        // the default action closes the activity.
        if (webView.canGoBack() && !pageLoadFailed) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置按钮行为
     *
     * @param status     显示、隐藏(OPEN/CLOSE)
     * @param slot       位置(LEFT/CENTER/RIGHT)
     * @param text       按钮文字
     * @param action     事件类型(LINK/CLICK)
     * @param url        链接
     * @param jsFunction js 方法名
     */
    public void setNavActions(String status, String slot, String text, String action, String url, String jsFunction) {
        // Text and visibility go to the named slot, but the action fields are stored whatever the
        // slot is, and only a right-button click uses them.
        setNavSlot(status, slot, text);
        rightActionType = action;
        rightActionUrl = url;
        rightActionType = action;
        rightActionJs = jsFunction;
    }

    // 隐藏顶部导航按钮
    public void hideNavButtons() {
        rightText.setVisibility(View.INVISIBLE);
        centerText.setVisibility(View.INVISIBLE);
        rightText1.setVisibility(View.INVISIBLE);
        centerText1.setVisibility(View.INVISIBLE);
    }

    /**
     * Status OPEN shows the view with the new text and CLOSE hides it but still sets the text; any
     * other status leaves the view as it is, and a null status throws NullPointerException from
     * the string switch.
     */
    public void setNavItemState(String status, String text, TextView textView) {
        switch (status) {
            case "OPEN":
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
                break;
            case "CLOSE":
                textView.setVisibility(View.INVISIBLE);
                textView.setText(text);
                break;
            default:
                break;
        }
    }


    /**
     * 设置 按钮的 slot
     *
     * @param status  显示、隐藏(OPEN/CLOSE)
     * @param slot    位置(LEFT/CENTER/RIGHT)
     * @param text    按钮文字
     */
    public void setNavSlot(String status, String slot, String text) {
        // LEFT hides the center and right views in both bars, CENTER shows center and hides right,
        // and RIGHT shows right and leaves center alone. setNavItemState then applies the status,
        // so ("CLOSE", "CENTER", "Share") first shows the center views and then hides them with
        // text Share. A null text skips that step and only the visibility changes above take
        // effect.
        switch (slot) {
            case "LEFT":
                centerText1.setVisibility(View.INVISIBLE);
                rightText1.setVisibility(View.INVISIBLE);
                centerText.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.INVISIBLE);
                if (text != null) {
                    setNavItemState(status, text, leftButton);
                    setNavItemState(status, text, leftButton1);
                }
                break;
            case "CENTER":
                centerText1.setVisibility(View.VISIBLE);
                rightText1.setVisibility(View.INVISIBLE);
                centerText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.INVISIBLE);
                if (text != null) {
                    setNavItemState(status, text, centerText);
                    setNavItemState(status, text, centerText1);
                }
                break;
            case "RIGHT":
                rightText1.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                if (text != null) {
                    setNavItemState(status, text, rightText);
                    setNavItemState(status, text, rightText1);
                }
                break;
            default:
                break;
        }
    }

    private CommonDialog commonDialog;

    @Override
    public void onClick(View v) {
        try {
            // Any exception thrown here, such as a null rightActionType reaching the string switch
            // in runNavAction, is caught and printed, so a click never crashes the activity.
            switch (v.getId()) {
                case R.id.tv_right:
                case R.id.tv_right1:
                    this.runNavAction(rightActionType, rightActionUrl, rightActionJs);
                    break;
                case R.id.tv_left:
                case R.id.tv_left1:
                    if (webView != null) {
                        if (webView.canGoBack() && !pageLoadFailed) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 执行action
     *
     * @param action     类型
     * @param url        链接
     * @param jsFunction 调用方法
     */
    public void runNavAction(String action, String url, String jsFunction) {
        // For example, action CLICK with jsFunction share loads javascript:share() in the current
        // page; any other action is ignored.
        switch (action) {
            case "LINK":
                webView.loadUrl(url);
                break;
            case "CLICK":
                webView.loadUrl("javascript:" + jsFunction + "()");
                break;
            default:
                break;
        }

    }

    /**
     * Updated on every touch by the listener in initViews and read when the long-press popup is
     * placed.
     */
    private int touchX;
    private int touchY;

    /**
     * 应用webview对应的配置信息
     */
    public void applyExteriorStyle(WebViewExteriorBean bean) {
        // Every value comes from bean.getAction(), and any exception, such as a null action or a
        // malformed color, stops the remaining steps and is caught and printed. In full-screen
        // style navLayout1 is hidden and navLayout shows only if navigator is OPEN; otherwise
        // navLayout is hidden and navLayout1 shows only if navigator is OPEN.
        try {
            String screenStr = bean.getAction().getFullScreen();
            String coverStr = bean.getAction().getNavigator();
            String bgStr = bean.getAction().getViewBackgroundColor();
            String navBgStr = bean.getAction().getNavBarBackgroundColor();
            String navTitleStr = bean.getAction().getNavBarTitleColor();
            bean.getAction().getNavBarTransitionBackgroundColor();
            if ("OPEN".equals(screenStr)) {
                // 全屏
                navLayout.setVisibility(View.VISIBLE);
                navLayout1.setVisibility(View.GONE);
                if ("OPEN".equals(coverStr)) {
                    // 显示
                    navLayout.setVisibility(View.VISIBLE);
                } else {
                    navLayout.setVisibility(View.GONE);

                }
                // 适配 fullScreen
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 判断设备有无导航栏
                    if (SoftKeyboardHelper.hasNavigationBar(getWindowManager())) {
                        // With a navigation bar only the status bar is made translucent; without
                        // one the window is laid out over the whole screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                        }
                    }
                    // onCreate already ran adjustTitleBar on these versions and set
                    // titleBarAdjusted, so this call leaves the height as it is.
                    adjustTitleBar();
                }

            } else {
                // 非全屏
                navLayout.setVisibility(View.GONE);
                navLayout1.setVisibility(View.VISIBLE);
                if ("OPEN".equals(coverStr)) {
                    // 显示
                    navLayout1.setVisibility(View.VISIBLE);
                } else {
                    navLayout1.setVisibility(View.GONE);
                }
            }

            String[] colors;
            if (navBgStr != null && !"".equals(navBgStr)) {
                navBgStr = navBgStr.trim();
                // Example: rgba(255, 0, 0, 0.5) parses to alpha 128 (0.5 times 255 is 127.5,
                // rounded up), red 255, green 0 and blue 0, and the same color goes to both bars.
                colors = parseRgba(navBgStr);
                navLayout.setBackgroundColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
                navLayout1.setBackgroundColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
                // When the title is this fixed text, a fixed hex color replaces the parsed one on
                // both bars.
                if (titleText.getText().equals("天天赚")) {
                    navLayout.setBackgroundColor(Color.parseColor("#F39A00"));
                    navLayout1.setBackgroundColor(Color.parseColor("#F39A00"));
                }
            }
            if (bgStr != null && !"".equals(bgStr)) {
                bgStr = bgStr.trim();
                colors = parseRgba(bgStr);
                // Only the WebView's own background changes; the page's content may still paint
                // over it.
                webView.setBackgroundColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
            }
            if (!TextUtils.isEmpty(navTitleStr)) {
                navTitleStr = navTitleStr.trim();
                colors = parseRgba(navTitleStr);
                applyNavColors(colors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 应用按钮颜色
     */
    public void applyNavColors(String[] colors) {
        // Expects the {a, r, g, b} order produced by parseRgba; a non-numeric entry throws
        // NumberFormatException, which applyExteriorStyle catches.
        leftButton1.setTextColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
        centerText1.setTextColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
        rightText1.setTextColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
        leftButton.setTextColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
        centerText.setTextColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
        rightText.setTextColor(Color.argb(Integer.valueOf(colors[0].trim()), Integer.valueOf(colors[1].trim()), Integer.valueOf(colors[2].trim()), Integer.valueOf(colors[3].trim())));
    }


    /**
     * 去掉 rgba( ) 后按逗号拆分，按 Color.argb 的参数顺序返回 {a, r, g, b}.
     * 透明度为 0~1 的小数（CSS 写法）时换算为 0~255，大于 1 时按 0~255 使用.
     *
     * @param rgba rgba(0,0,0,0) 格式的颜色
     */
    @NonNull
    private String[] parseRgba(String rgba) {
        // Example: rgba(0,128,255,1) gives alpha 255 and returns {"255","0","128","255"}, while an
        // alpha of 200 is kept as 200. Fewer than four components throws
        // ArrayIndexOutOfBoundsException, and the r, g and b entries may keep spaces, which
        // callers trim.
        rgba = rgba.replace("rgba(", "");
        rgba = rgba.replace(")", "");
        String[] colors = rgba.split(",");
        float alpha = Float.parseFloat(colors[3].trim());
        return new String[]{String.valueOf(Math.round(alpha <= 1 ? alpha * 255 : alpha)), colors[0], colors[1], colors[2]};
    }

    /**
     * 应用下拉设置
     */
    public void applyPullDownConfig(PullDownBean bean) {
        // A null bean is ignored. Only type OPEN enables pull-down, and in either case the action
        // name is passed to JsRefreshListener.
        if (bean != null) {
            try {
                // 下拉配置
                String type = bean.getType();
                if (!"".equals(type) && "OPEN".equals(type)) {
                    refreshLayout.setPullDownEnable(true);
                    refreshLayout.setPullUpEnable(false);
                    pullAction = bean.getAction();
                    pullRefreshHandler.setJsFunction(pullAction);
                } else {
                    refreshLayout.setPullDownEnable(false);
                    refreshLayout.setPullUpEnable(false);
                    pullAction = bean.getAction();
                    pullRefreshHandler.setJsFunction(pullAction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 标题栏已加上状态栏高度（只加一次，全屏样式再次调用时不再增高）
     */
    private boolean titleBarAdjusted = false;

    /**
     * 调整title高度
     */
    public void adjustTitleBar() {

        // The flag is set before posting so a second call cannot add the status bar height twice.
        // Posting waits until the bar has been laid out and has a real height; for example 48 px
        // plus a 24 px status bar gives 72 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !titleBarAdjusted) {
            titleBarAdjusted = true;
            final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            final int statusHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {

                @Override
                public void run() {
                    int origHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    layoutParams.height = origHeight + statusHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * 调整title高度
     */
    public void adjustTitleBarAlt() {

        // Same as adjustTitleBar but for rl_title_bar1 and without a guard, so every call adds
        // another status bar height; onCreate calls it once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar1);
            final int statusHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {

                @Override
                public void run() {
                    int origHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    layoutParams.height = origHeight + statusHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }


    /**
     * 加载指定的url，为null或者空串则reload
     */
    public void loadUrlOrReload(String url) {
        // A null or empty url reloads the current page instead of loading a new one.
        if (webView != null) {
            if (url != null && !"".equals(url)) {
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the image picker first so it sees each one. Only request code 3
        // with result code 1 and data loads the saved "action" URL, or reloads when none is saved,
        // and then broadcasts the account refresh action.
        imageUploadHelper.onActivityResult(requestCode, resultCode, data);
        // 重新加载保存的 action 地址并通知刷新账户
        if (requestCode == 3 && resultCode == 1 && data != null) {
            String url = AppPreferences.getInstance(this).getString("action", "");
            loadUrlOrReload(url);
            sendBroadcast(new Intent("com.pjh.app.refresh.accout"));
        }
    }


    /**
     * 同步cookie到webview中
     */
    public void syncSessionCookie() {
        String sessionId = AppPreferences.getInstance(getApplicationContext()).getSessionId();
        String phone = AppPreferences.getInstance(getApplicationContext()).getPhone();
        // Runs only with a non-empty session; for example sessionId abc and phone 138 produce
        // javascript:PJHCLIENTAPP.appSetCookie({'sessionId':'abc','phone':'138'}), and a null
        // phone is formatted as the text null.
        if (sessionId != null && !"".equals(sessionId)) {
            String func = "PJHCLIENTAPP.appSetCookie({'sessionId':'%1$s','phone':'%2$s'})";
            func = String.format(func, sessionId, phone);
            func = "javascript:" + func;
            webView.loadUrl(func);
        }
    }

    /**
     * 刷新首页
     */
    public void reloadHome() {
        if (webView != null) {
            webView.loadUrl(getHomeUrl());
        }
    }


    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are unregistered here.
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(storageReceiver);
    }


    /**
     * 同步localstorage
     */
    public void syncLocalStorage() {
        String sessionId = AppPreferences.getInstance(getApplicationContext()).getSessionId();
        String phone = AppPreferences.getInstance(getApplicationContext()).getPhone();
        // Runs only with a non-empty session. On KitKat and later, evaluateJavascript runs the two
        // setItem statements in the current page without navigating; older versions load a
        // javascript: URL and then reload the page.
        if (sessionId != null && !"".equals(sessionId)) {
            String js = "window.localStorage.setItem('sessionId','" + sessionId + "');";
            String js2 = "window.localStorage.setItem('phone','" + phone + "');";
            String func = "javascript:(function({ var localStorage = window.localStorage; "
                    + "localStorage.setItem('sessionId','" + sessionId + "'); "
                    + "localStorage.setItem('phone','" + phone + "')})()";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
                webView.evaluateJavascript(js2, null);
            } else {
                webView.loadUrl(func);
                webView.reload();
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadImageAndCallback(final String callback) {
        // The callback is only installed when webView exists, but the picker dialog opens either
        // way.
        if (webView != null) {
            imageUploadHelper.setUploadCallback(new IconPicker.UploadCallback() {
                @Override
                public void onUploaded(String response) {
                    // The response is parsed with Gson and rebuilt as a JSON literal argument; for
                    // example callback onImg with code 0, url u and message ok loads
                    // javascript:onImg({"code":"0","data":{"url":"u"},"message":"ok"}).
                    Gson gson = new Gson();
                    UpLoadImageBean parsed = gson.fromJson(response, UpLoadImageBean.class);
                    String rsp = "{\"code\":\"" + parsed.getCode() + "\",\"data\":{\"url\":\"" + parsed.getData().getUrl() + "\"},\"message\":\"" + parsed.getMessage() + "\"}";
                    webView.loadUrl("javascript:" + callback + "(" + rsp + ")");

                }
            });
        }
        imageUploadHelper.showIconDialog();
    }

    /**
     * Non-static so it can reach webView, errorPageUrl and getHomeUrl of this activity.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        public static final String LOG_TAG = "xxx";

        private static final String DEBUG_TAG_SUFFIX = "dev_user";


        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {

                    // The wifi network info carried in the intent decides which way to switch.
                    boolean isConnected = ((NetworkInfo) parcelableExtra).getState() == NetworkInfo.State.CONNECTED;

                    Log.e(LOG_TAG , "isConnected" + isConnected);

                    // On reconnect the home page is loaded only if the error page is showing, so a
                    // normal page is not replaced. On disconnect the error page is loaded only if
                    // it is not already shown and NetworkUtils also reports no network, so a wifi
                    // change alone is not enough.
                    if (isConnected) {
                        if (errorPageUrl.equals(webView.getUrl())) {
                            webView.loadUrl(getHomeUrl());
                        }
                    } else if (!errorPageUrl.equals(webView.getUrl()) && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        webView.loadUrl(errorPageUrl);
                    }
                }
            }

        }

    }

    // 保存图片
    private class DownloadImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... imageUrl) {
            // The result is a message string, and onPostExecute shows it on the UI thread.
            return saveImage(imageUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            showSaveResult(result);
        }

        /**
         * The target file is named by the current time in milliseconds plus the extension of the
         * address's last path segment; for example /img/pic.png?w=1 saves as <millis>.png, and an
         * address without a path segment gives the text null, which has no dot and so falls back
         * to .jpg.
         */
        protected String saveImage(String... imageUrls) {
            String resultMessage;
            try {

                //创建一个文件夹
                String path = Environment.getExternalStorageDirectory().toString();
                File fileDir = new File(path + "/Download");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                //确定存储文件名和格式
                // 扩展名取自地址路径的最后一段，不含查询参数；没有扩展名时按 .jpg 保存
                String name = String.valueOf(Uri.parse(downloadUrl).getLastPathSegment());
                int i = name.lastIndexOf(".");
                String extension = i < 0 ? ".jpg" : name.substring(i);
                File imgFile = new File(path + "/Download/" + new Date().getTime() + extension);
                //建立一个url指向网络图片
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connecting waits at most 20 seconds.
                connection.setConnectTimeout(20 * 1000);
                InputStream is = null;
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                }

                //创建缓冲区大小
                byte[] buffer = new byte[1024 * 4];
                //定义输出流
                FileOutputStream fos = new FileOutputStream(imgFile);
                int n;
                // Copies the response into the file in 4 KB chunks until read returns -1 at end of
                // stream.
                while ((n = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                fos.close();

                resultMessage = "图片已保存至：" + imgFile.getAbsolutePath();//返回保存地址
                Uri uri = Uri.fromFile(imgFile);
                // The media scanner broadcast asks the system to index the new file so gallery
                // apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return resultMessage;
            } catch (Exception e) {
                // Any failure is reported as a message ending with the exception's text, which
                // showSaveResult then displays.
                resultMessage = "保存失败！" + e.getLocalizedMessage();
            }

            return resultMessage;
        }

        protected void showSaveResult(String result) {
            // Runs from onPostExecute, so the dialog is shown on the UI thread.
            MessageDialog.show(PJHWebViewActivity.this, result);
        }
    }
}
