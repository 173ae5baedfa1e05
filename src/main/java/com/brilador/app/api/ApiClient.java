/*
 * Sends signed API calls on a background RequestTask and routes the replies. Each wrapper fixes an
 * API method name and version and passes them to sendRequest. sendRequest checks the network and
 * starts a task whose callback shows and hides a progress dialog around the call and reports a
 * timeout. It sorts a reply by its code field: 0000 goes to handler.onResponse, 9 and 21 go to
 * handler.handleError, and other codes get a generic dialog. The callbacks cast the Context to
 * Activity, so it must be one whenever progress is shown or a timeout occurs.
 */
package com.brilador.app.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.DialogHelper;
import com.brilador.app.utils.NetworkUtils;

import java.net.ConnectException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers, one per server API method and version, all signing with ApiConfig.appKey. The
 * url argument becomes the first execute parameter, which RequestTask uses as the URL.
 */
public class ApiClient {

    public static void login(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "user.login", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void logout(Context context, String url, ResponseHandler handler){
        sendRequest(context, "1.0", url, "user.logout", ApiConfig.appKey, null, true, handler);
    }

    public static void getHomePage(Context context, String url, ResponseHandler handler){
        sendRequest(context, "1.0", url, "home.page", ApiConfig.appKey, null, true, handler);
    }

    public static void getInvestList(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "2.0", url, "invest.list", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void register(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "user.register", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void sendSmsCode(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "sms.sendSmsCode", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void resetPasswordSmsCode(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        // Adds the scene field to the caller's own map, so the map must be mutable and keeps this
        // entry afterwards.
        bizParams.put("smsScene", "PASSWORD_RETRIEVAL");
        sendRequest(context, "1.0", url, "user.resetPasswordSmsCode", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void resetPassword(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "user.resetPassword", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void getUserInfo(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "user.centerInformation", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void resetCenterPassword(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "user.centerResetPassword", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void getNoticeList(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "more.noticeList", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void getArticleDetail(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "more.articleDetail", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void checkH5Version(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "general.checkH5Version", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void checkAppVersion(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "general.checkAPPVersion", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void uploadImage(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        // The only fixed wrapper that shows no progress dialog while the call runs.
        sendRequest(context, "1.0", url, "upload.image", ApiConfig.appKey, bizParams, false, handler);
    }

    public static void authEnterprise(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "account.enterpriseAuthentication", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void authBank(Context context, String url, Map<String, String> bizParams, ResponseHandler handler){
        sendRequest(context, "1.0", url, "account.bankAuthentication", ApiConfig.appKey, bizParams, true, handler);
    }

    public static void getTradingStatus(Context context, String url, ResponseHandler handler){
        sendRequest(context, "1.0", url, "sellTicket.tradingStatus", ApiConfig.appKey, null, true, handler);
    }

    /**
     * Argument order differs from the other wrappers: bizParams comes before url.
     */
    public static void adjustDay(Context context, Map<String, String> bizParams, String url, ResponseHandler handler){
        sendRequest(context, "1.0", url, "tools.adjustDay", ApiConfig.appKey, bizParams, true, handler);
    }

    /**
     * Generic entry for any method and version; isShow decides whether the progress dialog
     * appears.
     */
    public static void request(Context context, String apiVersion, String url, String apiMethod, Map<String, String> bizParams, boolean isShow, ResponseHandler handler) {
        sendRequest(context, apiVersion, url, apiMethod, ApiConfig.appKey, bizParams, isShow, handler);
    }

    /**
     * url, apiMethod and appKey travel as the execute parameters. bizParams reaches the task only
     * through getParams, which fetch calls on the worker thread, so the map must not change after
     * this call.
     */
    public static void sendRequest (final Context context, String version, String url, String apiMethod, String appKey, final Map<String, String> bizParams, final boolean isShowProgress, final ResponseHandler handler) {
        // With no network no task starts and the handler is never called, so callers must not rely
        // on a reply.
        if (!NetworkUtils.isNetworkConnected(context)) {
            MessageDialog.show(context, "网络未连接");
            return;
        }
        new RequestTask(context, version, new RequestTask.RequestCallback() {

            @Override
            public void onSuccess(String result) {
                // Without a handler the reply is dropped, including error codes and empty replies.
                if (handler == null) {
                    return;
                }
                try {
                    // A connect failure goes to onTimeout instead, so it shows only the timeout
                    // message.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("code");
                        // E.g. a reply whose code is "0000" reaches onResponse as the raw string.
                        // A reply with code "21" goes to handleError, which parses the code again
                        // itself.
                        if ("0000".equals(status)) {
                            handler.onResponse(result);
                        } else if ("9".equals(status)){
                            handler.handleError(context, result);
                        } else if ("21".equals(status)){
                            handler.handleError(context, result);
                        }else {
                            String msg = "程序员哥哥跑路了";
                            MessageDialog.show(context, msg);
                        }
                    } else {
                        String msg = "数据返回空";
                        MessageDialog.show(context, msg);
                    }
                } catch (JSONException e) {
                    // Not JSON, or no code: shown as any other unknown answer.
                    MessageDialog.show(context, "程序员哥哥跑路了");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public Map<String, String> getParams() {
                return bizParams;
            }

            @Override
            public void onTimeout(ConnectException exception) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "网络请求超时";
                        MessageDialog.show(context, msg);
                    }
                });
            }

            @Override
            public void onStart() {
                if (!isShowProgress) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No dialog is shown over an Activity that is finishing.
                        if (!((Activity) context).isFinishing()) {
                            DialogHelper.show(context);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                if (!isShowProgress) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal is skipped for a finishing Activity, matching the guard in
                        // onStart.
                        if (!((Activity) context).isFinishing()) {
                            DialogHelper.dismiss();
                        }
                    }
                });
            }
        }).execute(new String[]{url, apiMethod, appKey});
    }
}
