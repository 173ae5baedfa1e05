/*
 * Asks the server whether a newer app build exists. Depending on the returned update type, it
 * shows an upgrade dialog, runs the H5 package check, or does both. The response fields are copied
 * into instance fields so the later button handlers can read the update type, URL, version and
 * size. Pressing upgrade reads the connection type: on Wi-Fi the APK download service starts at
 * once, and on any other connection a data-usage warning asks first. In forced mode (type 2),
 * cancelling closes the activity and ends the process, and starting a download also closes the
 * activity.
 */
package com.brilador.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.update.bean.UpdateVO;
import com.brilador.app.update.h5update.H5UpdateView;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查App版本更新，弹出升级对话框并根据网络类型开始下载
 */
public class CheckUpDateView implements View.OnClickListener {

    /**
     * Must be an Activity at runtime, because the cancel and forced-update paths cast it to
     * Activity.
     */
    private Context context;
    private UpdateDialog updateDialog;

    private int updateType, appSize;
    private String newDescription, appUrl, remoteVersion;

    private NetWorkUtils networkUtils;
    private int networkType;
    private Intent serviceIntent;

    private Gson gson;
    private H5UpdateView h5UpdateView;

    /**
     * The dialog and the H5 checker are built once here and reused by every call to checkUpdate.
     */
    public CheckUpDateView(Context context) {
        this.context = context;
        updateDialog = new UpdateDialog(context, R.style.update_custom_dialog);
        gson = new Gson();
        h5UpdateView = new H5UpdateView(this.context);

    }

    /**
     * Sends the channel and the current version name. The reply arrives later in onResponse, and
     * all dialog work happens there.
     */
    public void checkUpdate() {
        Map<String, String> updateMap = new HashMap<>();
        updateMap.put("channelNO", NetworkUtils.getChannel(context));
        updateMap.put("appVersion", NetworkUtils.getVersionName(context));
        ApiClient.checkAppVersion(context, ApiConfig.apiBaseUrl, updateMap, new ResponseHandler() {
            @Override
            public void onResponse(String data) {
                UpdateVO updateVO = gson.fromJson(data, UpdateVO.class);
                if (updateVO != null) {
                    String code = updateVO.getCode();
                    UpdateVO.DataBean dataBean = updateVO.getData();
                    // Only a "0000" code with a non-null data block goes on; any other reply is
                    // dropped without notice.
                    if ("0000".equals(code) && dataBean != null) {
                        updateType = dataBean.getUpdateType();
                        appSize = dataBean.getAppSize();
                        newDescription = dataBean.getNewDescription();
                        appUrl = dataBean.getAppUrl();
                        remoteVersion = dataBean.getRemoteVersion();
                        // Type 0 only checks the H5 package, type 1 offers an optional upgrade and
                        // then checks H5, and type 2 forces the upgrade without checking H5.
                        switch (updateType) {
                            case 0:
                                h5UpdateView.checkUpdate();
                                break;
                            case 1:
                                // The stored "appVersion" is the last remote version the user
                                // declined, written in onClick, and defaults to "1.0.0". Example:
                                // the user cancels 2.3.0, so "2.3.0" is stored; a later check
                                // returning 2.3.0 shows no dialog, while 2.4.0 shows it again.
                                String localVersion = AppPreferences.getInstance(context.getApplicationContext()).getString("appVersion", "1.0.0");
                                if (!localVersion.equals(remoteVersion)) {
                                    showUpdateDialog("取消", newDescription);
                                }
                                // The H5 check runs whether or not the dialog was shown.
                                h5UpdateView.checkUpdate();
                                break;
                            case 2:
                                showUpdateDialog("退出应用", newDescription);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    public void showUpdateDialog(String cancelBtnTxt, String description) {
        // show() comes first because the dialog builds its views in onCreate, so okButton,
        // cancelButton and the content text are null before that.
        updateDialog.show();
        // The back key and outside touches cannot close it, so only the two buttons leave it.
        updateDialog.setCancelable(false);
        updateDialog.setContent(description);
        updateDialog.okButton.setText("升级");
        updateDialog.cancelButton.setText(cancelBtnTxt);
        updateDialog.okButton.setOnClickListener(this);
        updateDialog.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                updateDialog.dismiss();
                // The connection type is read at click time, not when the dialog opened.
                networkUtils = new NetWorkUtils(context);
                networkType = networkUtils.getNetworkType();
                if (networkType == NetWorkUtils.WIFI) {
                    startDownloadService();
                } else {
                    showMobileDataWarning();
                }
                break;
            case R.id.dialog_button_cancel:
                updateDialog.dismiss();
                // In forced mode, declining closes the activity and ends the whole process.
                if (updateType == 2) {
                    ((Activity) context).finish();
                    System.exit(0);
                } else {
                    // Records the declined version so that checkUpdate does not offer the optional
                    // dialog again for it.
                    AppPreferences.getInstance(context.getApplicationContext()).putString("appVersion", remoteVersion);
                }
                break;
            default:
                break;
        }

    }


    private void startDownloadService() {
        // 开启后台服务下载App
        serviceIntent = new Intent(context, UpdateService.class);
        serviceIntent.putExtra("titleId", R.string.app_name);
        serviceIntent.putExtra("href", appUrl);
        serviceIntent.putExtra("versions", remoteVersion);
        serviceIntent.putExtra("appsize", "" + appSize);
        context.startService(serviceIntent);
        finishIfForced();
    }

    /**
     * Closes the activity only in forced mode; unlike the cancel button, it does not end the
     * process.
     */
    private void finishIfForced() {
        // 若为强制更新模式，则退出当前应用
        if (updateType == 2) {
            ((Activity) context).finish();
        }
    }

    /**
     * 显示Mobile数据警告对话框
     */
    private void showMobileDataWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(null);
        builder.setMessage("您在目前的网络环境下继续下载将可能会消耗手机流量，请确认是否继续下载？");
        builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() { // 取消下载

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                // In forced mode, refusing the mobile-data download also closes the activity.
                finishIfForced();
            }
        });
        builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                startDownloadService();// 开始下载
            }
        });
        AlertDialog dialog = builder.create();
        // Touching outside does not dismiss it. The back key still can, and then neither button
        // listener runs, so finishIfForced is skipped.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
