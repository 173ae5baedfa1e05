/*
 * Downloads an H5 package zip into the app's private files directory and checks its MD5 against
 * the expected value. On a match, it marks the download complete in preferences and sends
 * ACTION_UPDATE_COMPLETED as a local broadcast, carrying metadata copied from the starting intent.
 * IntentService handles queued intents one at a time on a single worker thread, so a second
 * request overwrites the same client.zip only after the first finishes. I/O failures are printed
 * and produce no broadcast.
 */
package com.brilador.app.update;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brilador.app.utils.AppLogger;
import com.brilador.app.utils.FileMd5Utils;
import com.brilador.app.utils.AppPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载H5离线包，校验MD5后广播下载完成
 */
public class DownLoadService extends IntentService {

    /**
     * Receivers must register for this exact string through LocalBroadcastManager; a receiver
     * registered globally does not get it.
     */
    public static final String ACTION_UPDATE_COMPLETED = "com.pjh.app.updateh5compoleted.ACTION";

    public DownLoadService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // All extras are read as strings, including the flags, and are passed on to the broadcast
        // unchanged.
        String url = intent.getStringExtra("url");
        String md5 = intent.getStringExtra("md5");
        String isFullPackage = intent.getStringExtra("isFullPackage");
        String h5Version = intent.getStringExtra("h5Version");
        String isOnline = intent.getStringExtra("online");
        String onlineFile = intent.getStringExtra("onlineFile");
        Log.v("abc", "download start");
        AppLogger.getInstance().error("开始下载h5---");
        try {
            //connection to url
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            connection.getContentLength();

            //input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(connection.getInputStream());
            //Output stream to write file
            OutputStream output = new FileOutputStream(getFilesDir().getAbsolutePath() + "/client.zip");

            // The buffered stream keeps its own buffer; this array only sets how many bytes each
            // read hands over.
            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {
                //writing data to file
                output.write(data, 0, count);
            }
            //flushing output
            output.flush();
            //closing streams
            output.close();
            input.close();
            // The hash is taken after the streams are closed, so all written bytes are on disk.
            String actualMd5 = FileMd5Utils.getFileMd5(new File(getFilesDir().getAbsolutePath() + "/client.zip"));
            // On a mismatch the file stays on disk, but no flag is set and no broadcast goes out.
            if (md5.equals(actualMd5)) {
                // The flag is set before the broadcast, so receivers that read preferences already
                // see it.
                AppPreferences.getInstance(getApplicationContext()).putInt("downloadComplete", 1);
                Intent completedIntent = new Intent(ACTION_UPDATE_COMPLETED);
                completedIntent.putExtra("isFullPackage", isFullPackage);
                completedIntent.putExtra("h5Version", h5Version);
                completedIntent.putExtra("online", isOnline);
                completedIntent.putExtra("onlineFile", onlineFile);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(completedIntent);
                Log.v("abc", "download end");
                AppLogger.getInstance().error("h5下载完成---");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
