/*
 * Takes one snapshot of the device's active connection in the constructor and classifies it as
 * none, Wi-Fi or mobile. An existing instance never sees later connectivity changes, so a fresh
 * reading needs a new instance.
 */
package com.brilador.app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态获取类
 */
public class NetWorkUtils {
    private Context context;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    /**
     * 网络类型
     */
    // 无网络
    public static final int NONE = 0;
    // 属于wifi连接
    public static final int WIFI = 1;
    // 属于手机网络连接
    public static final int MOBILE = 2;

    /**
     * Creates a new instance of NetWorkUtils.
     *
     * @param context 执行的上下文
     */
    public NetWorkUtils(Context context) {
        this.context = context;
        // 获得系统级别的服务
        connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 得到具体的网络信息
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 返回是否有网络，有为true
     *
     * @return 是否有网络连接
     */
    public boolean isConnected() {
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 返回网络连接的类型 当返回0时表示无网络连接，1为有wifi，2为有手机连接
     *
     * @return 返回网络类型，
     */
    public int getNetworkType() {
        int type = NONE;
        if (!isConnected()) {
            type = NONE;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = WIFI;
        } else {
            type = MOBILE;
        }
        return type;
    }

}
