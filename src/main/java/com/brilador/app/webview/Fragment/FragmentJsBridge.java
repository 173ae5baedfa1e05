/*
 * Gives JavaScript in the PJHWebViewFragment's WebView a set of native actions, reaching contexts,
 * preferences, launches and UI-thread posting through fragment.getHostActivity(). Unlike the
 * activity bridge, it also answers "fetchUrl" in app-info queries. HOME broadcasts instead of
 * finishing, and USERCENTER checks the session first. LOGIN passes gotoActivityType 2, and
 * INVESTLIST leaves the host running. The right menu also forwards status and iconUrl, and
 * non-OPEN exterior types go to setTitleBarMode. Several methods parse through
 * ActivityJsBridge.fromJson. onJSToAppView and onJSUpperRightMenu call Gson directly and catch
 * JsonSyntaxException themselves. A ShareCallback is created on the first share request and kept
 * between calls.
 */
package com.brilador.app.webview.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilador.app.BaseAppication;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.account.PJHPersonCenterActivity;
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.dialog.TipDialog;
import com.brilador.app.share.ShareCallback;
import com.brilador.app.share.bean.ShareVO;
import com.brilador.app.utils.AppLogger;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.webview.ActivityJsBridge;
import com.brilador.app.webview.bean.PullDownBean;
import com.brilador.app.webview.bean.RightBean;
import com.brilador.app.webview.bean.UserBean;
import com.brilador.app.webview.bean.WebImageLoaderBean;
import com.brilador.app.webview.bean.WebViewExteriorBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJsBridge {

    /**
     * The host activity is never stored; each use asks the fragment for it again.
     */
    private PJHWebViewFragment fragment;
    private Gson gson;
    /**
     * Null until the first share request whose type is not CLOSE; unlike the activity bridge, it
     * is never handed to the host.
     */
    ShareCallback shareController = null;

    public FragmentJsBridge(PJHWebViewFragment fragment) {
        this.fragment = fragment;
        this.gson = new Gson();
    }

    @JavascriptInterface
    public String onJSGetAppInfo(String json) {
        try {
            // Malformed JSON or a missing "type" key throws JSONException and ends in the
            // empty-string return.
            JSONObject request = new JSONObject(json);
            String type = request.getString("type");
            switch (type) {
                case "VERSION":
                    try {
                        return fragment.getHostActivity().getPackageManager().getPackageInfo(fragment.getHostActivity().getPackageName(), 0).versionCode + "";
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returns null when the package lookup fails, while unknown types return "".
                    return null;
                case "SESSIONID":
                    return AppPreferences.getInstance(fragment.getHostActivity()).getSessionId();
                case "fetchUrl":
                    // Returns the fetch URL stored in AppPreferences, a key the activity bridge
                    // does not answer.
                    return AppPreferences.getInstance(fragment.getHostActivity()).getFetchUrl();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String onJSAppVersions() {
        try {
            // The integer versionCode becomes a string, for example 12 gives "12". A failed lookup
            // returns the literal fallback instead.
            return fragment.getHostActivity().getPackageManager().getPackageInfo(fragment.getHostActivity().getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "V1.0.1";
        }
    }

    @JavascriptInterface
    public void onJSSetTitle(final String json) {
        try {
            // If the fragment has no host, the title update is dropped. The try covers only the
            // posting, not applyNavConfig, which runs later on the UI thread.
            if (fragment != null && fragment.getHostActivity() != null) {
                fragment.getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Like the activity bridge, it forwards the raw JSON unparsed.
                        fragment.applyNavConfig(json);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onJSUserLogin(final String json) {
        // Only an empty payload opens the login screen; any other string is ignored.
        if (json.equals("")) {
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.getHostActivity().startActivity(new Intent(fragment.getHostActivity(), PJHLoginActivity.class));
                }
            });
        }
    }

    @JavascriptInterface
    public void onJSSetPullDown(final String json) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsed on the UI thread; malformed JSON reaches applyPullDown as null.
                PullDownBean pullDown = ActivityJsBridge.fromJson(gson, json, PullDownBean.class);
                fragment.applyPullDown(pullDown);
            }
        });
    }

    @JavascriptInterface
    public void onJSToAppView(final String json) {
        try {
            // Logs the raw payload before parsing, so it is recorded even when parsing fails.
            AppLogger.getInstance().debug("json==" + json);
            // A JsonSyntaxException here is caught by the outer try. Null or empty input gives a
            // null bean, which the next line turns into type "".
            UserBean userBean = gson.fromJson(json, UserBean.class);
            String type = userBean == null || userBean.getType() == null ? "" : userBean.getType();
            switch (type) {
                case "HOME":
                    // HOME tells listeners through a broadcast instead of finishing the host
                    // activity.
                    fragment.getHostActivity().sendBroadcast(new Intent("com.pjh.app.home"));
                    break;
                case "USERCENTER":
                    // an empty session id means the user is not logged in
                    String sessionId = AppPreferences.getInstance(fragment.getHostActivity()).getSessionId();
                    // A non-empty session id opens the person center; otherwise the login screen
                    // opens.
                    if (!sessionId.equals("")) {
                        fragment.getHostActivity().startActivity(new Intent(fragment.getHostActivity(), PJHPersonCenterActivity.class));
                    } else {
                        fragment.getHostActivity().startActivity(new Intent(fragment.getHostActivity(), PJHLoginActivity.class));
                    }
                    break;
                case "USERCENTER_BACK":
                    // A missing action gives a null backCardNo. It is returned on the host's own
                    // launching intent with result code 1.
                    String backCardNo = userBean.getAction() == null ? null : userBean.getAction().getBackCardNo();
                    Intent intent = fragment.getHostActivity().getIntent();
                    intent.putExtra("backCardNo", backCardNo);
                    fragment.getHostActivity().setResult(1, intent);
                    TipDialog.show(fragment.getHostActivity(), "绑卡成功");
                    // The 3000 ms delay keeps the tip dialog visible before the host finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getHostActivity().finish();
                        }
                    }, 3000);
                    break;
                case "CERTIFICATION":
                    Intent intent1 = new Intent(fragment.getHostActivity(), EnterpriseOneActivity.class);
                    fragment.getHostActivity().startActivity(intent1);
                    break;
                case "LOGIN":
                    // Same one-shot toLogin gate as the activity bridge: it runs only while the
                    // flag is 1 and resets it to 0 after launching.
                    if (AppPreferences.getInstance(fragment.getHostActivity().getApplicationContext()).getToLogin() == 1) {
                        AppPreferences.getInstance(fragment.getHostActivity()).setSessionId("");
                        String backTo = userBean.getAction() == null ? null : userBean.getAction().getBackTo();
                        Intent loginIntent = new Intent(fragment.getHostActivity(), PJHLoginActivity.class);
                        loginIntent.putExtra("type", 1);
                        // gotoActivityType is 2 here, where the activity bridge sends 1. backTo is
                        // stored in preferences and on the intent, and request code 3 is used.
                        loginIntent.putExtra("gotoActivityType", 2);
                        AppPreferences.getInstance(fragment.getHostActivity()).putString("action", backTo);
                        loginIntent.putExtra("action", backTo);
                        fragment.getHostActivity().startActivityForResult(loginIntent, 3);
                        AppPreferences.getInstance(fragment.getHostActivity().getApplicationContext()).setToLogin(0);
                    }
                    break;
                case "INVESTLIST":
                    // Read from the host's launching intent, defaulting to 0. Each matched branch
                    // clears all activities and sends one broadcast; type 1 sends only the
                    // RecommandActivity broadcast. The host is not finished afterwards.
                    int gotoActivityType = fragment.getHostActivity().getIntent().getIntExtra("gotoActivityType", 0);
                    if (gotoActivityType == 3) {
                        ((BaseAppication) fragment.getHostActivity().getApplication()).finishAllActivities();
                        fragment.getHostActivity().sendBroadcast(new Intent("com.pjh.app.refresh.market"));
                    } else if (gotoActivityType == 2) {
                        ((BaseAppication) fragment.getHostActivity().getApplication()).finishAllActivities();
                        fragment.getHostActivity().sendBroadcast(new Intent("com.pjh.app.refresh.market.reloader"));
                    } else if (gotoActivityType == 1) {
                        ((BaseAppication) fragment.getHostActivity().getApplication()).finishAllActivities();
                        fragment.getHostActivity().sendBroadcast(new Intent("com.pjh.app.refresh.RecommandActivity"));
                    }
                    break;
                default:
            }
        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onJSUpperRightMenu(final String json) {
        try {
            // Parsing is outside the runnable, and syntax errors are caught by the outer try. A
            // null bean or an empty action list fails inside the runnable and is absorbed by the
            // inner catch.
            final RightBean rightBean = gson.fromJson(json, RightBean.class);
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String type = rightBean.getType();
                        if ("OPEN".equals(type)) {
                            String position = rightBean.getPosition();
                            List<RightBean.ActionBean> action = rightBean.getAction();
                            String name = action.get(0).getName();
                            String actionType = action.get(0).getType();
                            // Besides the fields the activity bridge reads, status and iconUrl of
                            // the first action entry are forwarded.
                            String status = action.get(0).getStatus();
                            String iconUrl = action.get(0).getIconUrl();
                            String href = action.get(0).getHref();
                            String events = action.get(0).getEvents();
                            fragment.setNavigation(type, position, name, iconUrl, actionType, status, href, events);
                        } else {
                            // Any type other than "OPEN", including null, hides the title views.
                            fragment.hideTitleViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onJSSetWebViewExterior(final String json) {
        final WebViewExteriorBean exteriorBean = ActivityJsBridge.fromJson(gson, json, WebViewExteriorBean.class);
        if (exteriorBean != null) {
            // The type is captured on the bridge thread before the UI work is posted.
            final String type = exteriorBean.getType();
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("OPEN".equals(type)) {
                        fragment.applyExteriorStyle(exteriorBean);
                    } else {
                        // Every non-OPEN type, including null, is passed to setTitleBarMode as it
                        // stands.
                        fragment.setTitleBarMode(type);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void onJSWebViewLoad() {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes no input; the page can only trigger the reload, not choose what is loaded.
                fragment.clearHistoryAndReload();
            }
        });
    }

    @JavascriptInterface
    public void onJSMenuShare(final String json) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsed on the UI thread; an unparseable payload ends the runnable without
                // touching the share panel.
                ShareVO shareVO = ActivityJsBridge.fromJson(gson, json, ShareVO.class);
                if (shareVO == null) {
                    return;
                }
                String type = shareVO.getType();
                // CLOSE hides an existing panel and animates it out; with no panel yet it does
                // nothing.
                if ("CLOSE".equals(type)) {
                    if (shareController != null) {
                        shareController.setVisible(false);
                        shareController.animateItemsOut(null);
                    }
                } else {
                    // The first open request builds and shows the panel. Later ones only swap the
                    // ShareVO and show it again.
                    if (shareController == null) {
                        shareController = new ShareCallback(fragment.getHostActivity(), shareVO);
                        shareController.show();
                    }
                    shareController.setShareVO(shareVO);
                    shareController.setVisible(true);
                    shareController.animateItemsIn(null);
                }
            }
        });
    }

    @JavascriptInterface
    public void onJSUploadPhoto(final String json) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebImageLoaderBean webImgBean = ActivityJsBridge.fromJson(gson, json, WebImageLoaderBean.class);
                // A null bean gives a null type. Only OPEN with a non-null action reaches
                // uploadImage with its events string.
                String type = webImgBean == null ? null : webImgBean.getType();
                if ("OPEN".equals(type)) {
                    WebImageLoaderBean.ActionBean actionBean = webImgBean.getAction();
                    if (actionBean != null) {
                        String events = actionBean.getEvents();
                        fragment.uploadImage(events);
                    }
                }
            }
        });
    }

}
