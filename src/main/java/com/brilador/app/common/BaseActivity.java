package com.brilador.app.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.brilador.app.BaseAppication;
import com.brilador.app.account.LoginRouter;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.pgy.PGYBaseActivity;

/**
 * Base of the app's screens. Subclasses call initViews() themselves after setContentView
 * (it binds their views), and register with BaseAppication through addActivity.
 */
public class BaseActivity extends PGYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoginRouter.getInstance().onScreenStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoginRouter.getInstance().onScreenStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getApplication() instanceof BaseAppication) {
            ((BaseAppication) getApplication()).removeActivity(this);
        }
    }

    public void initViews() {
    }

    /**
     * Lays the screen under a translucent status bar; the screens grow their title bars by
     * getStatusBarHeight(). Screens that keep the plain status bar override it with an empty body.
     */
    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void initData() {
    }

    public void showMessage(String message) {
        MessageDialog.show(this, message);
    }

    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    /**
     * Writes a cookie for the url into the WebView cookie store.
     */
    public void syncCookie(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    public static void clearAllCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Status bar height in pixels; 0 when the system has no such dimen.
     */
    public int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }
}
