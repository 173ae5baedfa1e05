/*
 * Static helpers used across screens: network and package checks, storing the API address, version
 * and channel lookup, input checks by regular expression, phone masking, and bitmap scaling,
 * compression and rotation. The methods keep no state of their own.
 */
package com.brilador.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.brilador.app.BuildConfig;
import com.brilador.app.update.NetWorkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 网络、版本、渠道与输入格式等工具方法
 */
public class NetworkUtils {

    /**
     * Longest side, in pixels, that scaleBitmap allows.
     */
    private static final int SCALE_MAX_SIDE = 800;
    /**
     * compressBitmap limits: 1280 px a side and a JPEG target of 300 KB, that is 307200 bytes.
     */
    private static final int COMPRESS_MAX_SIDE = 1280;
    private static final int COMPRESS_MAX_BYTES = 300 * 1024;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives null, which the callers treat as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // This checks only that a network is available; isNetworkConnected asks NetWorkUtils
        // instead.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        return new NetWorkUtils(context).isConnected();
    }

    /**
     * Stores the API address of the environment now in use, as the app does at start-up.
     */
    public static void updateNetworkState(Context context) {
        // Overwrites the stored fetch address on each call with ApiConfig.apiHost followed by
        // /api.
        AppPreferences.getInstance(context).setFetchUrl(ApiConfig.apiHost + "/api");
    }

    public static void onH5PackageInstalled(Context context) {
        AppLogger.getInstance().debug("h5 package installed: " + context.getFilesDir().getAbsolutePath() + "/client/");
    }

    public static String getChannel(Context context) {
        // The context is unused; the channel is fixed at build time.
        return BuildConfig.CHANNEL_ID;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the build's version name when the package manager cannot find this
            // package.
            return BuildConfig.VERSION_NAME;
        }
    }

    public static String formatTime(Date date) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; HH gives
        // 24-hour time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // The lookup succeeds only for an installed package; a missing one throws, and that
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 手机号中间四位以*显示, e.g. 138****5678.
     */
    public static String formatPhone(String phone) {
        // Null or shorter input comes back unchanged. Longer input keeps everything from index 7
        // on, so 13812345678 gives 138****5678.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 密码为6～20位字符
     */
    public static boolean isPasswordLengthValid(String password) {
        // Counts characters, 6 to 20 inclusive; null gives false.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    /**
     * True when the text holds a character other than a letter or a digit.
     */
    public static boolean containsInvalidChars(String text) {
        // An empty string matches the pattern and so gives false; null gives false too.
        return text != null && !Pattern.matches("[A-Za-z0-9]*", text);
    }

    /**
     * 6～20位字母和数字组合
     */
    public static boolean isValidPassword(String password) {
        // The lookaheads need at least one digit and one letter: abc123 passes, while 123456 and
        // abcdef fail.
        return password != null && Pattern.matches("^(?=.*[0-9])(?=.*[A-Za-z])[A-Za-z0-9]{6,20}$", password);
    }

    public static boolean isNumeric(String text) {
        // Needs at least one digit; a sign, a decimal point or an empty string fails.
        return text != null && Pattern.matches("[0-9]+", text);
    }

    public static boolean isEmail(String text) {
        return text != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", text);
    }

    /**
     * 真实姓名: 2～15个汉字, a middle dot allowed between the parts of a name.
     */
    public static boolean isValidName(String name) {
        // The length check counts the middle dot as well. A two-character name passes, and a
        // single character fails.
        return name != null && Pattern.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$", name)
                && name.length() >= 2 && name.length() <= 15;
    }

    /**
     * 身份证号格式: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean isValidIdCard(String idCard) {
        // Checks format only; IdCardValidator.isValid also checks the birth date and the check
        // character.
        return idCard != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", idCard);
    }

    public static int dpToPx(Context context, float dp) {
        return CommonUtils.dpToPx(context, dp);
    }

    private static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side sets the factor, so the aspect ratio is kept. For example, 1600x1200
        // with a limit of 800 gives a scale of 0.5 and 800x600.
        int side = Math.max(width, height);
        if (side <= maxSide) {
            // Returns the same Bitmap object, not a copy, when no scaling is needed.
            return bitmap;
        }
        float scale = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * 缩小图片, so that its longer side is at most 800 px.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        return scaleToMaxSide(bitmap, SCALE_MAX_SIDE);
    }

    /**
     * 压缩图片: at most 1280 px a side, then JPEG quality lowered until it takes at most 300 KB.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        Bitmap scaled = scaleToMaxSide(bitmap, COMPRESS_MAX_SIDE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 100 until the bytes fit or quality reaches 10, so a very
        // detailed image can still end above 300 KB.
        while (out.size() > COMPRESS_MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        // If decoding fails, the scaled bitmap is returned without the quality loss.
        return result != null ? result : scaled;
    }

    /**
     * 根据照片的EXIF方向旋转照片
     */
    public static Bitmap rotateBitmap(Context context, Bitmap bitmap, Uri uri) {
        int degree = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Any failure to open or read the EXIF data is caught and leaves degree at 0, so the
            // bitmap is returned unrotated.
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no rotation or no bitmap, the input is returned as it is.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A rotation of 90 or 270 swaps the width and height in the new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
