/*
 * Performs one signed HTTP POST on an AsyncTask and hands the result to a RequestCallback. execute
 * takes the url, the API method and the app key. onPreExecute calls onStart on the main thread,
 * and fetch reads the business parameters from the callback and posts them on the worker thread.
 * handleResult then calls onFinish followed by either onTimeout or onSuccess. The timeout field
 * carries a connect failure from the worker thread to onPostExecute, and an instance can be
 * executed only once.
 */
package com.brilador.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brilador.app.utils.AesCrypto;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.HttpUtils;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.SignatureUtils;

import java.net.ConnectException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<String, Void, String>{

    private Context context;
    private RequestCallback callback;
    private String version = "1.0";
    private ConnectException timeout;

    public RequestTask(Context context, String version, RequestCallback callback) {
        this.context = context;
        this.version = version;
        this.callback = callback;
    }

    /**
     * Adds the device fields to the given JSON, encrypts its text into bizContent, then signs the
     * map as it stands, so sign has to be added last. Returns null when a JSON step fails.
     */
    public Map<String, String> buildSignedParams(String apiMethod, JSONObject json, String appKey) {
        // 生成参数列表
        Map<String, String> params = buildParams(apiMethod);
        try {
            // 加入设备类型和设备令牌
            json.put("deviceType", "android");
            // deviceToken carries Build.TIME, the system build time in milliseconds.
            json.put("deviceToken", Build.TIME);
            // 加密并加入bizcontent 和签名
            params.put("bizContent", AesCrypto.encrypt(json.toString(), appKey));
            params.put("sign", SignatureUtils.signParams(params, appKey));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    public Map<String, String> buildParams(String apiMethod) {
        Map<String, String> params = new HashMap<>();
        params.put("method", apiMethod);
        return addCommonParams(params);
    }

    public Map<String, String> addCommonParams(Map<String, String> params) {
        // The appKey request field holds ApiConfig.appCode, while ApiConfig.appKey is used as the
        // encryption and signing key.
        params.put("appKey", ApiConfig.appCode);
        params.put("v", version);
        params.put("format", "json");
        params.put("locale", "cn");
        Date date = new Date();
        // The timestamp is taken when the request is built on the worker thread, not when execute
        // is called.
        params.put("timestamp", NetworkUtils.formatTime(date));
        params.put("channel", NetworkUtils.getChannel(context));
        params.put("sessionId", ApiConfig.token);
        return params;
    }


    public interface RequestCallback{
        void onStart();

        void onSuccess(String result);

        void onTimeout(ConnectException exception);

        void onFinish();

        Map<String, String> getParams();
    }

    /**
     * Copies the map into a JSON object, signs it and posts it. Returns an empty string if the
     * JSON step fails, and rethrows a connect failure with the timeout message.
     */
    public String post(String urlStr, String apiMethod, Map<String, String> bizParams) throws ConnectException {
        String result = "";
        try {
            // bizParams must be non-null. fetch substitutes an empty map when there is no callback
            // or it gives no parameters.
            Set<String> keys = bizParams.keySet();
            JSONObject params = new JSONObject();
            for (String k : keys) {
                params.put(k, bizParams.get(k));
            }
            result = HttpUtils.post(urlStr, buildSignedParams(apiMethod, params, ApiConfig.appKey));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ConnectException e) {
            e.printStackTrace();
            throw new ConnectException("网络请求超时");
        }


        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return fetch(params);
    }

    /**
     * params must hold at least three entries: url, API method and app key, in that order.
     */
    protected String fetch(String... params) {
        String resultString = null;
        String url = params[0];
        String apiMethod = params[1];
        String appKey = params[2];

        Map<String, String> bizParams = new HashMap<>();
        if (callback != null) {
            bizParams = callback.getParams();
            if (bizParams == null) {
                bizParams = new HashMap<>();
            }
        }
        try {
            resultString = post(url, apiMethod, bizParams);
        } catch (ConnectException e) {
            e.printStackTrace();
            // handleResult reports it on the main thread.
            timeout = e;
        }
        return resultString;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the callbacks reached from here may touch views and dialogs.
        handleResult(result);
    }

    protected void handleResult(String result) {
        if (callback != null) {
            // The progress dialog is dismissed before the handler, or the timeout message, may open
            // its own dialogs.
            callback.onFinish();
            if (timeout != null) {
                // On a timeout the result is null and onSuccess is not called.
                callback.onTimeout(timeout);
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
