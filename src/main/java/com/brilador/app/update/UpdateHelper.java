/*
 * Provides two static helpers and one instance method. The helpers record the bundled H5 version
 * and unpack the client.zip bundled in assets into the app's files directory. The instance method
 * sends a fixed update-status request, but only when a network is available.
 */
package com.brilador.app.update;

import android.app.Activity;
import android.content.Context;

import com.brilador.app.AppConfig;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.NetworkUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * H5离线包初始化及更新状态上报
 */
public class UpdateHelper {

    public static void initH5Package(Activity context) {
        String h5Version = AppConfig.getInstance().getH5Version();
        // The version is saved before unzipping, so it stays stored even if extraction fails.
        AppPreferences.getInstance(context).setH5version(h5Version);
        extractClientZip(context);
    }

    public static void extractClientZip(Activity context) {
        try {
            //打开assets下的zip文件
            InputStream zipIn = context.getAssets().open("client.zip");
            // Extracts into the root of the files directory, the same directory where
            // DownLoadService writes its client.zip.
            UpdateZipUtils.unzip(zipIn, context.getFilesDir().getAbsolutePath() + "/");
        } catch (Exception e) {

        }
    }

    public void sendUpdateStatus(final Context context) {
        // Without a connection, nothing is sent and no callback runs.
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("opt", "7");
            params.put("cmd", "3");
            ApiClient.checkH5Version(context, ApiConfig.apiBaseUrl, params, new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("") && !response.equals("-500")) {

                    }
                }
            });
        }
    }

}
