/*
 * Asks the server whether a newer H5 bundle exists and reconfigures the app's global URLs from the
 * reply. checkUpdate sends the stored h5Version, and the asynchronous callback parses the JSON
 * into H5UpDateVO with Gson. For code "0000" with data, it starts DownLoadService when the server
 * version is higher, then applies the online flag together with the current AppConfig environment.
 * The shared state is the static fields of ApiConfig and the AppConfig singleton's env, both
 * changed inside the callback.
 */
package com.brilador.app.update.h5update;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.brilador.app.AppConfig;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.update.DownLoadService;
import com.brilador.app.update.bean.H5UpDateVO;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class H5UpdateView {
    private Context context;
    private Gson gson;

    public H5UpdateView(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    /**
     * Returns at once; all work happens in onResponse when the reply arrives.
     */
    public void checkUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("h5Version", AppPreferences.getInstance(context).getH5version());

        ApiClient.checkH5Version(context, ApiConfig.apiBaseUrl, map, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                H5UpDateVO h5UpDateVO = gson.fromJson(response, H5UpDateVO.class);
                if (h5UpDateVO != null && "0000".equals(h5UpDateVO.getCode())) {
                    H5UpDateVO.DataBean data = h5UpDateVO.getData();
                    if (data != null) {
                        String h5version = AppPreferences.getInstance(context).getH5version();
                        String version = data.getVersion();
                        String isFullPackage = data.getIsFullPackage();
                        String md5 = data.getMd5();
                        String online = data.getOnline();
                        String onlineFile = data.getOnlineFile();
                        String url = data.getUrl();

                        // Integer comparison means "10" beats "9", which a string comparison would
                        // not; both values must be integer strings.
                        if (Integer.parseInt(version) > Integer.parseInt(h5version)) {
                            // The service receives every package detail it needs, including the
                            // md5 and the full-package flag.
                            Intent intent = new Intent(context, DownLoadService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("h5Version", version);
                            intent.putExtra("md5", md5);
                            intent.putExtra("isFullPackage", isFullPackage);
                            intent.putExtra("online", online);
                            intent.putExtra("onlineFile", onlineFile);
                            context.startService(intent);
                        }

                        // This runs whether or not a download was started, so with online "0" the
                        // base URL points at the currently installed client folder. The "#" lets
                        // routes be appended after the hash of index.html. Each named environment
                        // calls its matching ApiConfig setup and writes the same env back, except
                        // "local", which leaves env as is.
                        if (online.equals("0")) {
                            ApiConfig.baseUrl = "file://" + context.getFilesDir().getAbsolutePath() + "/client/index.html#";
                            if (AppConfig.getInstance().getEnv().equals("release")) {
                                ApiConfig.useProductionEnvironment(context);
                                AppConfig.getInstance().setEnv("release");
                            } else if (AppConfig.getInstance().getEnv().equals("sit")) {
                                ApiConfig.useTestEnvironment(context);
                                AppConfig.getInstance().setEnv("sit");
                            } else if(AppConfig.getInstance().getEnv().equals("uat")){
                                ApiConfig.useLocalEnvironment(context);
                                AppConfig.getInstance().setEnv("uat");
                            } else if(AppConfig.getInstance().getEnv().equals("dev")){
                                ApiConfig.useDevEnvironment(context);
                                AppConfig.getInstance().setEnv("dev");
                            } else if(AppConfig.getInstance().getEnv().equals("local")){
                                ApiConfig.useFileEnvironment(context);
                            }else {
                                // 自定义环境: 保留输入的服务器地址, H5使用本地文件
                                ApiConfig.setHostUrls(ApiConfig.apiHost, ApiConfig.baseUrl);
                                AppConfig.getInstance().setEnv("custome");
                            }
                        } else if (online.equals("1")) {
                            if (AppConfig.getInstance().getEnv().equals("release")) {
                                ApiConfig.baseUrl = "https://pc.app.example";
                                ApiConfig.useProductionEnvironment(context);
                                AppConfig.getInstance().setEnv("release");
                            } else if (AppConfig.getInstance().getEnv().equals("sit")) {
                                ApiConfig.baseUrl = "https://test.app.example";
                                ApiConfig.useTestEnvironment(context);
                                AppConfig.getInstance().setEnv("sit");
                            } else if(AppConfig.getInstance().getEnv().equals("uat")){
                                ApiConfig.baseUrl = "http://uat.app.example";
                                ApiConfig.useLocalEnvironment(context);
                                AppConfig.getInstance().setEnv("uat");
                            }else if(AppConfig.getInstance().getEnv().equals("dev")){
                                ApiConfig.baseUrl = "http://dev.app.example";
                                ApiConfig.useDevEnvironment(context);
                                AppConfig.getInstance().setEnv("dev");
                            } else if(AppConfig.getInstance().getEnv().equals("local")){
                                ApiConfig.useFileEnvironment(context);
                            } else {
                                // 自定义环境: 保留输入的服务器和H5地址
                                ApiConfig.setHostUrls(ApiConfig.apiHost, ApiConfig.hostUrl);
                                AppConfig.getInstance().setEnv("custome");
                            }
                        } else if (online.equals("2")) {

                        }
                    }
                }
            }

        });
    }
}
