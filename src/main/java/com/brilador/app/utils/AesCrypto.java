package com.brilador.app.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.brilador.app.errors.ApiException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * 加密
     */
    public static String encrypt(String webData, String key) {
        if (!TextUtils.isEmpty(webData)) {
            byte[] encryptBytes;
            try {
                encryptBytes = encryptBytes(webData.getBytes(), key.getBytes("UTF-8"), false, key.getBytes("UTF-8"));
            } catch (Exception e) {
                throw new ApiException(e);
            }
            if (encryptBytes != null) {
                webData = Base64.encodeToString(encryptBytes, Base64.NO_PADDING);
            }
        }
        return webData;
    }

    /**
     * AES加密
     *
     * @param decryptData
     *            将要加密的字节数组
     * @param strPwd
     *            加密密码
     * @return 加密后的字节数组
     */
    public static byte[] encryptBytes(byte[] decryptData, byte[] strPwd,
                                      boolean useMD5, byte[] iv) {
        byte[] keyByte;
        byte[] desByte = null;
        try {
            if (useMD5) {// 转为16位md5
                keyByte = MessageDigest.getInstance("MD5").digest(strPwd);
            } else {
                keyByte = strPwd;
            }
            SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            desByte = cipher.doFinal(decryptData);
        } catch (Exception e) {
            throw new ApiException(e);

        }
        return desByte;
    }

    /**
     * 解密
     */
    public static String decrypt(String webData, String key){
        if (!TextUtils.isEmpty(webData)) {
            try{
                byte[] jsonBytes = decryptBytes(Base64
                                .decode(webData.getBytes(), Base64.NO_PADDING),
                        key.getBytes("UTF-8"), false, key.getBytes("UTF-8"));
                if (jsonBytes != null) {
                    webData = new String(jsonBytes, "UTF-8");
                }
            }catch (Exception e){
                return null;
            }
        }
        return webData;
    }

    /**
     * AES解密
     *
     * @param decryptData 将解密的数据
     * @param strPwd 解密密码
     */
    public static byte[] decryptBytes(byte[] decryptData, byte[] strPwd, boolean useMD5, byte[] iv) {
        byte[] keyByte;
        byte[] desByte = null;
        try {
            if (useMD5) {// 转为16位md5
                keyByte = MessageDigest.getInstance("MD5").digest(strPwd);
            } else {
                keyByte = strPwd;
            }
            SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            desByte = cipher.doFinal(decryptData);
        } catch (Exception e) {
            throw new ApiException(e);

        }
        return desByte;
    }
}
