/*
 * Static file helpers for an Android app: choosing a cache root, creating nested folders and
 * files, reading text from assets, raw resources or paths, writing strings, copying and deleting
 * files, and formatting byte counts. The image-folder helpers chain together: a subfolder name is
 * appended to getCachePath and passed through ensureDirectory to makeDirectories. No state is
 * shared between methods. Errors are printed and swallowed, so callers get fallback values such as
 * the input path, "", null or false instead of exceptions.
 */
package com.brilador.app.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class UpdateFileUtils {
    private static final String TAG = UpdateFileUtils.class.getSimpleName();


    /**
     * Uses the external cache dir when the storage state is MEDIA_MOUNTED and the internal one
     * otherwise; the returned path has no trailing separator, so callers add File.separator
     * themselves.
     */
    public static String getCachePath(Context context) {
        if (isExternalStorageMounted()) {
            return context.getExternalCacheDir().getPath();
        } else {
            return context.getCacheDir().getPath();
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Recurses upward until it finds an existing parent, then creates each level on the way back.
     * Example: for "/a/b/c" with only "/a" present, the call for "/a/b" creates it, then "/a/b/c"
     * is created. Only the branch whose parent already exists returns the absolute path; the other
     * returns the input unchanged. A path with no parent makes getParentFile return null, and the
     * resulting exception is caught so the input comes back.
     */
    public static String makeDirectories(String dirPath) {
        try {
            File path = new File(dirPath);
            if (path.getParentFile().exists()) {
                path.mkdir();
                dirPath = path.getAbsolutePath();
            } else {
                makeDirectories(path.getParentFile().getAbsolutePath());
                path.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath;
    }

    /**
     * Missing parents are built through makeDirectories first. createNewFile leaves an existing
     * file untouched, so the absolute path is returned for new and existing files alike; any
     * exception yields "".
     */
    public static String createFileWithParents(File file) {
        try {
            if (file.getParentFile().exists()) {
                file.createNewFile();
                return file.getAbsolutePath();
            } else {
                makeDirectories(file.getParentFile().getAbsolutePath());
                file.createNewFile();
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String ensureDirectory(String path) {
        return makeDirectories(path);
    }


    /**
     * Example: cache "/x/cache" gives "/x/cache/img/", which comes back as "/x/cache/img" once the
     * cache dir exists, because File drops the trailing separator.
     */
    public static String getImageDirectory(Context context) {
        return ensureDirectory(getCachePath(context) + File.separator + "img" + File.separator);
    }

    /**
     * 剪切的图片缓存
     */
    public static String getImageCropDirectory(Context context) {
        return ensureDirectory(getCachePath(context) + File.separator + "imgCrop" + File.separator);
    }

    /**
     * append=true adds to the end and false truncates first; the bytes use the platform default
     * charset.
     */
    public static void writeString(String filepath, String content, boolean append) {
        try {
            FileOutputStream fos = new FileOutputStream(filepath, append);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the asset cannot be opened; on success the caller must close the stream.
     */
    public static InputStream openAsset(Context context, String fileName) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Lines are appended without separators, so a resource holding "a\nb" comes back as "ab"; a
     * null context or an IOException gives null.
     */
    public static String readRawResource(Context context, int rawResId) {
        if (context != null) {
            StringBuilder builder = new StringBuilder();
            try {
                InputStreamReader inputReader = new InputStreamReader(context.getResources()
                        .openRawResource(rawResId));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    public static void copyFile(File src, File target) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(target);
            // Channels let the whole copy run as one transferTo call from position 0 over
            // in.size() bytes; the target stream truncates any existing content.
            FileChannel in = fis.getChannel();// 得到对应的文件通道
            FileChannel out = fos.getChannel();// 得到对应的文件通道

            in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the copy failed.
            try {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件大小计算
     *
     * @param length 文件字节大小
     * @return 返回文件大小
     */
    public static String formatFileSize(long length) {
        // Thresholds are 1024, 1048576 and 1073741824 bytes. Example: 1536 is below 1048576, so it
        // becomes 1.5 and prints "1.50K". Because "#.00" has no required integer digit, 0 prints
        // ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSize = "";
        if (length < 1024) {
            fileSize = df.format((double) length) + "B";
        } else if (length < 1048576) {
            fileSize = df.format((double) length / 1024) + "K";
        } else if (length < 1073741824) {
            fileSize = df.format((double) length / 1048576) + "M";
        } else {
            fileSize = df.format((double) length / 1073741824) + "G";
        }
        return fileSize;
    }


    /**
     * Delegates to deleteRecursively, so a directory is removed with all of its contents.
     */
    public static boolean deleteFile(File f) throws IOException {
        return deleteRecursively(f);
    }


    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored, and only the final delete of f decides the return value. A null or nonexistent
     * path, or any exception, gives false.
     */
    public static boolean deleteRecursively(File f) throws IOException {
        try {
            if (f != null && f.isFile()) {
                return f.delete();
            }
            if (f != null && f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++)
                        deleteRecursively(files[i]);
                    return f.delete();
                } else {
                    return f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Example: "a/b.txt" gives "txt". With no dot, or a dot as the last character such as "name.",
     * the input is returned unchanged, and null stays null.
     */
    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');

            if (i > -1 && i < path.length() - 1) {
                return path.substring(i + 1);
            }
        }
        return path;
    }


    /**
     * Each line is prefixed with "\n", so "a" then "b" yields "\na\nb" and an empty file yields
     * "". Reads use an 8192-char buffer, and an IOException gives null.
     */
    public static String readTextFile(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path), 8192);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append("\n").append(line);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
