/*
 * Gives JavaScript in the PJHWebViewActivity's WebView a set of native actions. Each
 * @JavascriptInterface method takes a JSON string from the page. It parses that string with Gson,
 * through the shared static fromJson, or with org.json, and passes the result to the activity.
 * Bridge calls arrive on a WebView background thread, so methods that touch views post their work
 * with runOnUiThread. onJSToAppView and the two version getters instead act on the calling thread.
 * The only state kept between calls is the ShareCallback that onJSMenuShare creates on first use
 * and reuses for later share requests.
 */
package com.brilador.app.webview;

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
import com.brilador.app.share.ShareActivity;
import com.brilador.app.share.ShareCallback;
import com.brilador.app.share.bean.ShareVO;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.webview.bean.PullDownBean;
import com.brilador.app.webview.bean.RightBean;
import com.brilador.app.webview.bean.UserBean;
import com.brilador.app.webview.bean.WebImageLoaderBean;
import com.brilador.app.webview.bean.WebViewExteriorBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJsBridge {

    /**
     * Every action routes through this activity: it supplies the context, the preferences,
     * activity launches and UI-thread posting.
     */
    private PJHWebViewActivity activity;
    private Gson gson;
    /**
     * Stays null until the first share request whose type is not CLOSE, so a CLOSE that comes
     * before any open does nothing.
     */
    ShareCallback shareController = null;

    public ActivityJsBridge(PJHWebViewActivity activity) {
        this.activity = activity;
        this.gson = new Gson();
    }

    /**
     * 解析页面传来的 JSON，为空或格式不对时返回 null（两个 JS 桥共用）.
     */
    public static <T> T fromJson(Gson gson, String json, Class<T> type) {
        // Only JsonSyntaxException is caught, and it becomes null. Gson also returns null for null
        // or empty input, so every caller must handle a null result.
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @JavascriptInterface
    public String onJSAppVersions() {
        try {
            // The integer versionCode becomes a string, for example 12 gives "12". If the package
            // lookup fails, the literal fallback is returned instead, so the page can see either
            // form.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "V1.0.1";
        }
    }

    @JavascriptInterface
    public String onJSGetAppInfo(String json) {
        try {
            // Malformed JSON, or a missing "type" key (getString throws), raises JSONException and
            // ends in the empty-string return below.
            JSONObject request = new JSONObject(json);
            String type = request.getString("type");
            switch (type) {
                case "VERSION":
                    try {
                        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "";
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // So the page sees three outcomes: a version string, null when the package
                    // lookup fails (unlike onJSAppVersions' fallback), or "" for any unknown type.
                    return null;
                case "SESSIONID":
                    return AppPreferences.getInstance(activity).getSessionId();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void onJSSetTitle(final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw JSON is handed over unparsed, so interpreting the title settings is left
                // to the activity.
                activity.applyNavBarJson(json);
            }
        });
    }

    @JavascriptInterface
    public void onJSUserLogin(final String json) {
        // Only an empty payload opens the login screen; any other string is ignored.
        if (json.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, PJHLoginActivity.class));
                }
            });
        }
    }

    @JavascriptInterface
    public void onJSSetPullDown(final String json) {
        // Parsing runs on the bridge thread before posting, so malformed JSON reaches
        // applyPullDownConfig as null.
        final PullDownBean pullDown = fromJson(gson, json, PullDownBean.class);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.applyPullDownConfig(pullDown);
            }
        });
    }

    @JavascriptInterface
    public void onJSToAppView(final String json) {
        UserBean userBean = fromJson(gson, json, UserBean.class);
        // A failed parse or a missing type becomes "" so the switch falls to default. Switching on
        // a null String would throw NullPointerException.
        String type = userBean == null || userBean.getType() == null ? "" : userBean.getType();
        switch (type) {
            case "HOME":
                activity.finish();
                break;
            case "USERCENTER":
                activity.startActivity(new Intent(activity, PJHPersonCenterActivity.class));
                break;
            case "USERCENTER_BACK":
                // backCardNo is null when the page sent no action. It is added to this activity's
                // own launching intent, which is returned to the caller with result code 1.
                String backCardNo = userBean.getAction() == null ? null : userBean.getAction().getBackCardNo();
                Intent intent = activity.getIntent();
                intent.putExtra("backCardNo", backCardNo);
                activity.setResult(1, intent);
                TipDialog.show(activity, "绑卡成功");
                // Finishing waits 3000 ms so the tip dialog stays visible before the activity
                // closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 3000);
                break;
            case "CERTIFICATION":
                activity.startActivity(new Intent(activity, EnterpriseOneActivity.class));
                break;
            case "LOGIN":
                // Runs only while the toLogin flag is 1. It is reset to 0 after the launch, so
                // repeated LOGIN calls open the login screen once until the flag is set to 1
                // again.
                if (AppPreferences.getInstance(activity.getApplicationContext()).getToLogin() == 1) {
                    AppPreferences.getInstance(activity).setSessionId("");
                    String backTo = userBean.getAction() == null ? null : userBean.getAction().getBackTo();
                    Intent loginIntent = new Intent(activity, PJHLoginActivity.class);
                    // Login gets type 1 and gotoActivityType 1, and backTo is saved both in
                    // preferences and on the intent under "action". The result comes back with
                    // request code 3.
                    loginIntent.putExtra("type", 1);
                    loginIntent.putExtra("gotoActivityType", 1);
                    AppPreferences.getInstance(activity).putString("action", backTo);
                    loginIntent.putExtra("action", backTo);
                    activity.startActivityForResult(loginIntent, 3);
                    AppPreferences.getInstance(activity.getApplicationContext()).setToLogin(0);
                }
                break;
            case "INVESTLIST":
                // Comes from this activity's launching intent, defaulting to 0. Values 3, 2 and 1
                // each clear all activities and send their refresh broadcasts; 1 sends two. Then
                // this activity finishes. 0 or any other value does nothing.
                int gotoActivityType = activity.getIntent().getIntExtra("gotoActivityType", 0);
                if (gotoActivityType == 3) {
                    ((BaseAppication) activity.getApplication()).finishAllActivities();
                    activity.sendBroadcast(new Intent("com.pjh.app.refresh.market"));
                    activity.finish();
                } else if (gotoActivityType == 2) {
                    ((BaseAppication) activity.getApplication()).finishAllActivities();
                    activity.sendBroadcast(new Intent("com.pjh.app.refresh.market.reloader"));
                    activity.finish();
                } else if (gotoActivityType == 1) {
                    ((BaseAppication) activity.getApplication()).finishAllActivities();
                    activity.sendBroadcast(new Intent("com.pjh.app.refresh.market.reloader"));
                    activity.sendBroadcast(new Intent("com.pjh.app.refresh.RecommandActivity"));
                    activity.finish();
                }
                break;
            default:
        }
    }

    @JavascriptInterface
    public void onJSUpperRightMenu(final String json) {
        final RightBean rightBean = fromJson(gson, json, RightBean.class);
        // Unparseable JSON is dropped silently, before anything is posted to the UI thread.
        if (rightBean == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = rightBean.getType();
                if ("OPEN".equals(type)){
                    String position = rightBean.getPosition();
                    List<RightBean.ActionBean> action = rightBean.getAction();
                    // Only the first action entry is used; get(0) requires the list to hold at
                    // least one entry when type is OPEN.
                    String name = action.get(0).getName();
                    String actionType = action.get(0).getType();
                    String href = action.get(0).getHref();
                    String events = action.get(0).getEvents();
                    activity.setNavActions(type, position, name, actionType, href, events);
                } else {
                    // Any type other than "OPEN", including a null type, hides the navigation
                    // buttons.
                    activity.hideNavButtons();
                }
            }
        });
    }

    @JavascriptInterface
    public void onJSSetWebViewExterior(final String json) {
        final WebViewExteriorBean exteriorBean = fromJson(gson, json, WebViewExteriorBean.class);
        if (exteriorBean != null) {
            // The type is read on the bridge thread. In this activity, any type other than OPEN
            // makes the posted runnable do nothing.
            final String type = exteriorBean.getType();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("OPEN".equals(type)) {
                        activity.applyExteriorStyle(exteriorBean);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void onJSWebViewLoad() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.reloadHome();
            }
        });
    }

    @JavascriptInterface
    public void onJSMenuShare(final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here parsing happens inside the runnable, on the UI thread.
                ShareVO shareVO = fromJson(gson, json, ShareVO.class);
                if (shareVO == null) {
                    return;
                }
                String type = shareVO.getType();
                if ("CLOSE".equals(type)) {
                    if (shareController != null) {
                        shareController.setVisible(false);
                        // Passing null means no completion action is run after the hide animation.
                        shareController.animateItemsOut(null);
                    }
                } else {
                    // The first open request creates and shows the controller. Later ones reuse it
                    // and only swap in the new ShareVO, so there is one share panel per bridge.
                    if (shareController == null) {
                        shareController = new ShareCallback(activity, shareVO);
                        shareController.show();
                    }
                    shareController.setShareVO(shareVO);
                    shareController.setVisible(true);
                    shareController.animateItemsIn(null);
                }
                // Runs after both branches, so a ShareActivity receives the controller on every
                // call, and receives null if CLOSE arrives before any open.
                if (activity instanceof ShareActivity) {
                    ((ShareActivity) activity).setCallback(shareController);
                }
            }
        });
    }

    @JavascriptInterface
    public void onJSUploadPhoto(final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebImageLoaderBean webImgBean = fromJson(gson, json, WebImageLoaderBean.class);
                // A null bean gives a null type. Only OPEN with a non-null action goes on, and its
                // events string is passed to the upload call.
                String type = webImgBean == null ? null : webImgBean.getType();
                if ("OPEN".equals(type)) {
                    WebImageLoaderBean.ActionBean actionBean = webImgBean.getAction();
                    if (actionBean != null) {
                        String events = actionBean.getEvents();
                        activity.uploadImageAndCallback(events);
                    }
                }
            }
        });
    }
}
