package com.brilador.app.utils;

import android.content.Context;

import com.star.lockpattern.widget.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class CommonUtils {

    /**
     * According dimens file content parameter string value
     *
     * @param context
     *            context
     * @param value
     *            parameter value string
     * @return the size in pixels
     */
    @Deprecated
    public static int parseDimension(Context context, String value) {
        int retValue;
        if (value.contains("dip")) {// handle dp unit
            retValue = CommonUtils.dpToPx(context,
                    Float.valueOf(value.substring(0, value.indexOf("dip"))));
        } else if (value.contains("px")) {// handle px unit
            retValue = (int) Float.valueOf(value.substring(0,
                    value.indexOf("px"))).floatValue();
        } else if (value.contains("@")) {// handle reference resources
            retValue = (int) context.getResources().getDimension(
                    Integer.valueOf(value.replace("@", "")));
        } else {
            throw new IllegalArgumentException(
                    "can not use wrap_content or match_parent or fill_parent or others' illegal parameter");
        }
        return retValue;
    }

    public static int dpToPx(Context c, float dp) {
        return (int) (c.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 判断一个点是否在圆圈中 <br>
     * 根据公式：<br>
     * (x-a)2 + (y-b)2 = r2 <br>
     * x0，y0为原点坐标，r为半径。则： <br>
     * (x-x0)平方加上(y-y0)的平方等于半径的平方 <br>
     *
     * @param spotX
     * @param spotY
     * @param circleX
     * @param circleY
     * @param circleR
     * @return
     */
    public static boolean isPointInCircle(float spotX, float spotY,
                                          float circleR, float circleX, float circleY, float offset) {
        return Math.sqrt((spotX - circleX + offset) * (spotX - circleX + offset)
                + (spotY - circleY + offset) * (spotY - circleY + offset)) < circleR;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));
    }

    public static float angle(float x1, float y1, float x2, float y2, float distance) {
        return (float) Math.toDegrees(Math.acos((x2 - x1) / distance));
    }

    public static float verticalAngle(float x1, float y1, float x2, float y2, float distance) {
        return (float) Math.toDegrees(Math.acos((y2 - y1) / distance));
    }

    /**
     * Generate SHA-1 hash for input pattern.
     *
     * @param pattern
     *            the pattern.
     * @return SHA-1 hash byte[] of the pattern.
     */
    public static byte[] hashPattern(List<LockPatternView.Cell> pattern) {
        byte[] hashedPattern = null;
        if (pattern == null)
            return hashedPattern;
        else {
            int patternSize = pattern.size();
            byte[] cellIndexes = new byte[patternSize];

            for (int i = 0; i < patternSize; i++) {
                LockPatternView.Cell cell = pattern.get(i);
                cellIndexes[i] = (byte) ((cell.getIndex()) );
            }
            // without SHA-1 the raw cell values are returned
            hashedPattern = cellIndexes;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                hashedPattern = md.digest(cellIndexes);
            } catch (NoSuchAlgorithmException nsae) {
                nsae.printStackTrace();
            }
            return hashedPattern;
        }
    }

    /**
     * Method to match joined pattern and stored pattern according to
     * correspondence of byte[].
     *
     * @param pattern
     *            the joined pattern.
     * @param correctPattern
     *            the stored pattern hash.
     * @return true if stored pattern and joined pattern have same byte[].
     *         Otherwise false.
     */
    public static boolean isPatternMatch(List<LockPatternView.Cell> pattern, byte[] correctPattern) {
        if (pattern == null || correctPattern == null)
            return false;

        byte[] generatedPattern = hashPattern(pattern);

        return Arrays.equals(correctPattern, generatedPattern);
    }

    /**
     * 验证手势密码
     * @param pattern
     * @param correctPwd
     * @return
     */
    public static boolean verifyPatternHash(List<LockPatternView.Cell> pattern,String correctPwd){
        boolean result;

        if (pattern == null){
            result = false;
        }else{
            int patternSize = pattern.size();
            String patternStr = "";
            for (int i = 0; i < patternSize; i++) {
                LockPatternView.Cell cell = pattern.get(i);
                patternStr += cell.getIndex();
            }

            String md5Pwd = CryptoUtils.hashToHex(patternStr.getBytes());
            if(md5Pwd.equals(correctPwd) && !"".equals(correctPwd))
                result = true;
            else
                result = false;
        }

        return result;
    }
}
