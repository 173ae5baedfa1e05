/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, turning text into
 * unpadded Base64 and back. The string methods pass the key's UTF-8 bytes as both key and IV to
 * the byte-array methods. Those methods may hash the password with MD5 first, then run the cipher.
 */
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
    public static String encrypt(String data, String key) {
        // Null or empty input is returned unchanged without touching the key.
        if (!TextUtils.isEmpty(data)) {
            byte[] encryptBytes;
            try {
                // The key bytes also serve as the IV, which CBC requires to be 16 bytes, so the
                // key must be exactly 16 UTF-8 bytes or cipher initialisation fails.
                encryptBytes = encryptBytes(data.getBytes(), key.getBytes("UTF-8"), false, key.getBytes("UTF-8"));
            } catch (Exception e) {
                throw new ApiException(e);
            }
            if (encryptBytes != null) {
                // PKCS5 pads to whole 16-byte blocks, so 5 bytes of text become 16 cipher bytes,
                // which NO_PADDING Base64 writes as 22 characters without the trailing '=='.
                data = Base64.encodeToString(encryptBytes, Base64.NO_PADDING);
            }
        }
        return data;
    }

    /**
     * AES加密
     *
     * @param data
     *            将要加密的字节数组
     * @param password
     *            加密密码
     * @return 加密后的字节数组
     */
    public static byte[] encryptBytes(byte[] data, byte[] password,
                                      boolean useMD5, byte[] iv) {
        byte[] keyByte;
        byte[] result = null;
        try {
            // MD5 always yields 16 bytes, giving an AES-128 key from a password of any length.
            if (useMD5) {// 转为16位md5
                keyByte = MessageDigest.getInstance("MD5").digest(password);
            } else {
                keyByte = password;
            }
            SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            throw new ApiException(e);

        }
        return result;
    }

    /**
     * 解密
     */
    public static String decrypt(String data, String key){
        if (!TextUtils.isEmpty(data)) {
            try{
                byte[] jsonBytes = decryptBytes(Base64
                                .decode(data.getBytes(), Base64.NO_PADDING),
                        key.getBytes("UTF-8"), false, key.getBytes("UTF-8"));
                if (jsonBytes != null) {
                    data = new String(jsonBytes, "UTF-8");
                }
            }catch (Exception e){
                // A wrong key, bad Base64 or bad padding all end here as a null result, whereas
                // encrypt throws ApiException for its failures.
                return null;
            }
        }
        return data;
    }

    /**
     * AES解密
     *
     * @param data 将解密的数据
     * @param password 解密密码
     */
    public static byte[] decryptBytes(byte[] data, byte[] password, boolean useMD5, byte[] iv) {
        byte[] keyByte;
        byte[] result = null;
        try {
            if (useMD5) {// 转为16位md5
                keyByte = MessageDigest.getInstance("MD5").digest(password);
            } else {
                keyByte = password;
            }
            SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            throw new ApiException(e);

        }
        return result;
    }
}
