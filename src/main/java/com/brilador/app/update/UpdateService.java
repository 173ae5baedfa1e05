/*
 * Started service that downloads an APK on an AsyncTask and shows its percentage progress in a
 * notification. When done, it either opens the package installer or posts a tap-to-install
 * notification. The start intent supplies the URL, the app-name resource, the version and the
 * size; dots are removed from version and size, and both are joined into the file name. A download
 * counts as finished only when the file length equals the server's Content-Length and the APK's
 * signatures equal the installed app's. If the signatures differ, the file is deleted, and either
 * failure posts an error notification. Completion and error messages go through a main-thread
 * Handler that reads the saved app name and APK path from paramMap.
 */
package com.brilador.app.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.brilador.app.R;
import com.brilador.app.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 下载apk的服务
 */
public class UpdateService extends Service {

    /** 进度类型*/
    private static final int MSG_PROGRESS = 1;
    /** 下载完成类型*/
    private static final int MSG_DOWNLOAD_COMPLETE = 2;
    /** 通知栏提示*/
    private static final int NOTIFICATION_ID = 3;
    /** 下载异常*/
    private static final int MSG_DOWNLOAD_ERROR = 4;
    /**
     * APK 后缀名
     */
    private static final String APK_SUFFIX = ".apk";
    /** K-V 对 APK 存放路径*/
    private static final String APK_PATH_KEY = "APK_PATH";
    /**
     * K-V 对 APP 名字
     */
    private static final String APP_NAME_KEY = "APP_NAME";
    /**
     * Stays 0 when the intent lacks "titleId"; getString on 0 then throws
     * Resources.NotFoundException.
     */
    private int titleResId = 0;
    private String downloadUrl = null;
    private DownloadTask downloadTask;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    String appName;
    String versionName;
    String appSize;
    /**
     * Applies both to connecting and to each read, so a transfer that receives no data for 10
     * seconds fails.
     */
    private static final int TIMEOUT_MS = 10 * 1000;  // 超时连接时间

    /**
     * 默认下载存放路径
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getPath();

    @Override
    public IBinder onBind(Intent intent) {
        // Used only through startService; binding returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 调用startService时被执行
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            titleResId = intent.getIntExtra("titleId", 0);
            downloadUrl = intent.getStringExtra("href");
            appName = getResources().getString(titleResId);
            // Both "versions" and "appsize" must be present, since trim() is called on them
            // directly.
            versionName = intent.getStringExtra("versions").trim();
            appSize = intent.getStringExtra("appsize").trim();
            // Dots are stripped for the file name. Example: version " 2.3.1 " and size "1234"
            // become "231" and "1234", and download names the file brilador1234231.apk.
            if (versionName.contains(".")) {
                versionName = versionName.replace(".", "");
            }
            if (appSize.contains(".")) {
                appSize = appSize.replace(".", "");
            }
            // A new task starts only when none exists or the previous one has stopped running. A
            // start during a running download is ignored, because an AsyncTask instance can run
            // only once.
            if (downloadTask == null) {
                downloadTask = new DownloadTask();
                downloadTask.execute(downloadUrl, appName, appSize, versionName);
            } else if (!AsyncTask.Status.RUNNING.equals(downloadTask.getStatus())) {
                downloadTask = new DownloadTask();
                downloadTask.execute(downloadUrl, appName, appSize, versionName);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 更新下载进度的通知
     *
     * @param appName APP名字
     * @param percent APK文件下载进度，取值[0,100]
     */
    private void updateProgressNotification(String appName, int percent) {
        // 通知的样式
        String progress = new StringBuffer().append(percent).append("%").toString();
        // The intent is empty, so tapping the progress notification opens nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The builder is created once and reused, so later calls only change its text and bar; the
        // completion and error paths reuse it as well.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setTicker("开始下载...")
                    .setContentTitle(appName)             // 标题
                    .setContentIntent(pendingIntent);      // 意图
        }
        notificationBuilder.build().flags |= Notification.FLAG_NO_CLEAR;     // 不可清除
        notificationBuilder.setContentText(progress);
        // The maximum is 100 in determinate mode, so percent is used directly as the bar position.
        notificationBuilder.setProgress(100, percent, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * 判断下载的APK是否与当前应用使用相同的签名
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same count and the same order of signatures as the
            // installed package.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required because a Service has no activity task of its own to start the installer in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Removes the progress notification once the installer has been opened.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Written on the download thread and read on the main thread by the handler; it holds the app
     * name and the full APK path of the latest download.
     */
    private HashMap<String, String> paramMap = new HashMap<String, String>();

    // 处理下载进度、下载完成和下载异常的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    updateProgressNotification((String) msg.obj, msg.arg1);
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    String apkPath = paramMap.get(APK_PATH_KEY);
                    // A failed signature check deletes the file and re-posts itself as an error,
                    // so the error notification replaces the progress one.
                    if (apkPath == null || !hasSameSignature(apkPath)) {
                        if (apkPath != null) {
                            new File(apkPath).delete();
                        }
                        AppLogger.getInstance().error("Error安装包签名不一致。");
                        obtainMessage(MSG_DOWNLOAD_ERROR).sendToTarget();
                        break;
                    }
                    // The field is assigned only in its declaration, as true, so the installer
                    // opens directly.
                    if (autoInstall) {
                        installApk(Uri.parse("file://" + paramMap.get(APK_PATH_KEY)));
                        AppLogger.getInstance().debug("UpdateService自动安装");
                    } else {
                        if (notificationBuilder == null) {
                            notificationBuilder = new NotificationCompat.Builder(UpdateService.this);
                        }
                        notificationBuilder
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(paramMap.get(APP_NAME_KEY))
                                .setContentText("下载完成，点击安装")
                                .setTicker("任务下载完成");
                        // Tapping the notification dismisses it and opens the installer for the
                        // saved path.
                        notificationBuilder.setAutoCancel(true);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.parse("file://" + paramMap.get(APK_PATH_KEY)),
                                "application/vnd.android.package-archive");
                        PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0,
                                installIntent, 0);
                        notificationBuilder.setContentIntent(contentIntent);
                        if (notificationManager == null) {
                            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        }
                        // Uses the same NOTIFICATION_ID, so it replaces the progress notification.
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                        AppLogger.getInstance().debug("UpdateService点击安装");
                    }
                    break;
                case MSG_DOWNLOAD_ERROR:
                    AppLogger.getInstance().debug("UpdateService异常推送开始");
                    if (notificationBuilder == null) {
                        notificationBuilder = new NotificationCompat.Builder(UpdateService.this);
                    }
                    notificationBuilder
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(paramMap.get(APP_NAME_KEY))
                            .setContentText("下载失败，点击取消")
                            .setTicker("任务下载异常");
                    notificationBuilder.setAutoCancel(true);
                    // The intent is empty, so tapping just clears the notification through
                    // auto-cancel.
                    PendingIntent checkIntent = PendingIntent.getActivity(UpdateService.this, 0,
                            new Intent(), 0);
                    notificationBuilder.setContentIntent(checkIntent);
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 是否为自动安装模式
     */
    private boolean autoInstall = true;

    /**
     * 下载任务类
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Kept after download so handleResult can compare the file length with Content-Length
         * again.
         */
        private HttpURLConnection connection;
        private File apkFile;

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread; onPostExecute then hands the result to handleResult on the
            // main thread.
            return download(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * 下载APK文件
         *
         * @param params 参数：apkUrl, appName, appSize, versionName
         * @return true为成功下载
         */
        protected Boolean download(String... params) {
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);   // 设置连接超时
                connection.setReadTimeout(TIMEOUT_MS);      // 设置读取超时
                int responseCode = connection.getResponseCode();
                // Any status other than 200 fails before a file is created, and handleResult then
                // posts an error.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    AppLogger.getInstance().debug("IllegalArgumentExceptionAPK路径出错，请检查服务端配置接口。");
                    return false;
                }
                InputStream is = connection.getInputStream();                        // 获取HTTP输入流
                long total = connection.getContentLength();                         // 获取文件总长度
                int downloadSize = 0;                                               // 已下载文件大小
                // Size comes before version, e.g. brilador1234231.apk.
                String fileName = "brilador" + params[2] + params[3] + APK_SUFFIX;    // 文件名
                paramMap.put(APP_NAME_KEY, params[1]);                       // APP 名称
                // Overwrites the static default, so later runs also use the cache path.
                storageDir = UpdateFileUtils.getCachePath(getApplicationContext());        // 获取缓存路径
                File apkDir = new File(storageDir + File.separator + "brilador");
                paramMap.put(APK_PATH_KEY, storageDir + File.separator + "brilador" + File.separator + fileName);   // APK 存放路径
                if (!apkDir.exists()) {     // 若不存在则自动创建路径
                    apkDir.mkdirs();
                }
                apkFile = new File(apkDir, fileName);
                // A file of matching length is not fetched again, and handleResult repeats the
                // same length check before reporting completion.
                if (apkFile.exists() && apkFile.length() == connection.getContentLength()) {  //判断下载文件是否存在并相等，完成消息由handleResult发送
                    return true;
                } else if (apkFile.exists() && apkFile.length() != connection.getContentLength()) { // 如果存在则删除，重新下载
                    apkFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(apkFile);
                // A read may return fewer bytes than the buffer holds, and only len bytes are
                // written.
                byte[] buffer = new byte[5 * 1024 * 1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    downloadSize += len;
                    // Runs on the worker thread after every read. Percent is bytes so far over
                    // Content-Length, e.g. 2,621,440 of 10,485,760 gives 25.
                    updateProgressNotification(params[1], (int) ((float) downloadSize / total * 100));
                }
                is.close();
                fos.close();
            } catch (Exception e) {
                // Posts an error here, and returning false makes handleResult post another; both
                // use one notification id, so one notice shows.
                handler.obtainMessage(MSG_DOWNLOAD_ERROR).sendToTarget();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        protected void handleResult(Boolean result) {
            if (result) {
                // A finished stream whose file length differs from Content-Length, such as a
                // cut-off transfer, is reported as an error instead of being installed.
                if (apkFile.exists() && apkFile.length() == connection.getContentLength()) {
                    handler.obtainMessage(MSG_DOWNLOAD_COMPLETE).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_DOWNLOAD_ERROR).sendToTarget();
                }
            } else {
                AppLogger.getInstance().error("Error下载失败。");
                handler.obtainMessage(MSG_DOWNLOAD_ERROR).sendToTarget();
            }
        }
    }
}
