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
        String h5_init = AppConfig.getInstance().getH5Version();
        AppPreferences.getInstance(context).setH5version(h5_init);
        extractClientZip(context);
    }

    public static void extractClientZip(Activity context) {
        try {
            //打开assets下的zip文件
            InputStream zip_in = context.getAssets().open("client.zip");
            UpdateZipUtils.unzip(zip_in, context.getFilesDir().getAbsolutePath() + "/");
        } catch (Exception e) {

        }
    }

    public void sendUpdateStatus(final Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> mapSP = new HashMap<String, String>();
            mapSP.put("opt", "7");
            mapSP.put("cmd", "3");
            ApiClient.checkH5Version(context, ApiConfig.apiBaseUrl, mapSP, new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !response.equals("") && !response.equals("-500")) {

                    }
                }
            });
        }
    }

}
