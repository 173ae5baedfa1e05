/*
 * Installs a downloaded H5 package. When the downloadComplete preference is 1, the client folder
 * in the app files dir is deleted, client.zip is extracted into that dir, NetworkUtils is notified
 * and the flag is reset to 0. unzip streams entries to disk and skips any entry whose canonical
 * path falls outside the target. deleteDirectory removes a tree depth-first.
 */
package com.brilador.app.update;

import android.content.Context;
import android.util.Log;

import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateZipUtils {
    /**
     * location is joined to entry names by plain concatenation, so it must end with a separator.
     * Any exception is logged and rethrown, and the zip stream is closed in the finally block.
     */
    public static void unzip(InputStream is, String location) throws IOException {
        try {
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(is);
            try {
                // The trailing separator stops a sibling folder such as "/data/clientX" from
                // matching the prefix "/data/client".
                String targetDir = new File(location).getCanonicalPath() + File.separator;
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + ze.getName();
                    // 跳过会写到目标目录之外的条目
                    if (!new File(path).getCanonicalPath().startsWith(targetDir)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // Parent folders are not created for file entries, so each directory entry
                        // must come before the files inside it.
                        FileOutputStream fout = new FileOutputStream(path, false);
                        try {
                            byte[] buffer = new byte[1024 * 1024];
                            int length = 0;
                            // read returns only the current entry's bytes and signals its end, so
                            // the loop stops at each entry boundary.
                            while ((length = zin.read(buffer)) > 0) {
                                fout.write(buffer, 0, length);
                            }
                        } finally {
                            fout.close();
                        }

                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            Log.e("abc", "Unzip exception", e);
            throw e;
        }
    }

    /**
     * 删除文件夹下的文件
     *
     * @param d 文件夹
     */
    public static void deleteDirectory(File d) {
        // Children are removed first because File.delete fails on a non-empty directory; a missing
        // path simply makes delete return false.
        if (d.isDirectory()) {
            File[] files = d.listFiles();
            for (File f : files) {
                deleteDirectory(f); // 递归删除每一个文件
            }
        }
        d.delete();// 删除文件夹
    }

    /**
     * 安装下载包：删除旧的client文件夹并解压client.zip
     *
     * @param context 上下文
     */
    public static void installDownloadedPackage(Context context) throws Exception {
        // The flag is reset only after unzip and notification succeed, so an exception leaves it
        // at 1 and the next call tries again.
        if (AppPreferences.getInstance(context).getInt("downloadComplete", 0) == 1) {
            File clientDir = new File(context.getFilesDir().getAbsolutePath() + "/client/");
            deleteDirectory(clientDir);
            File zipfile = new File(context.getFilesDir().getAbsolutePath() + "/client.zip");
            // The FileInputStream is closed by unzip when it closes the wrapping ZipInputStream.
            unzip(new FileInputStream(zipfile), context.getFilesDir().getAbsolutePath() + "/");
            Log.v("abc", "copy download");
            NetworkUtils.onH5PackageInstalled(context);
            AppPreferences.getInstance(context).putInt("downloadComplete", 0);
        }
    }
}
