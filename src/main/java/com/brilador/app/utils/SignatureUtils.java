/*
 * Builds request signatures by joining sorted parameter names and values between two copies of a
 * secret, hashing that text with SHA-1 and rendering the digest as uppercase hex. signParams is
 * signParamsExcluding with no exclusions, and sha1 and toHex form its private pipeline. Text is
 * encoded with ApiConfig.charset throughout. It also converts string charsets and produces
 * uppercase random UUIDs.
 */
package com.brilador.app.utils;

import com.brilador.app.errors.ApiException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 签名工具类
 */
public class SignatureUtils {

    /**
     * 对参数列表进行签名
     *
     * @param parameters 请求参数列表
     * @param appSecret  签名需要的密钥
     * @return String 签名字符串
     */
    public static String signParams(Map<String, String> parameters, String appSecret) {
        return signParamsExcluding(parameters, null, appSecret);
    }

    /**
     * 对参数列表进行签名</br>
     * 注意:签名参数是否排除某些key
     *
     * @param parameters 请求参数列表
     * @param appSecret  签名需要的密钥
     * @param exclude    需要排除的key列表
     * @return String 签名字符串
     */
    public static String signParamsExcluding(Map<String, String> parameters, List<String> exclude, String appSecret) {
        try {
            StringBuilder query = new StringBuilder();
            List<String> keys = new ArrayList<String>(parameters.size());
            // Copying the keys lets exclusions be removed without touching the caller's map, and
            // an excluded key contributes neither its name nor its value.
            keys.addAll(parameters.keySet());
            if (exclude != null && exclude.size() > 0) {
                for (String k : exclude) {
                    keys.remove(k);
                }
            }
            // Sorting by natural String order makes the signature independent of map iteration
            // order; for {b=2, a=1} and secret S the hashed text is "Sa1b2S".
            Collections.sort(keys);
            query.append(appSecret);
            for (String k : keys) {
                // A null value is appended as the text "null" by StringBuilder.
                query.append(k).append(parameters.get(k));
            }
            query.append(appSecret);
            return toHex(sha1(query.toString()));
        } catch (IOException ex) {
            // The IOException can only come from sha1, either a missing SHA-1 algorithm or an
            // unsupported charset, and it is rethrown unchecked as ApiException.
            throw new ApiException(ex);
        }
    }

    /**
     * Re-decodes the bytes of value, encoded in the from charset, using ApiConfig.charset; an
     * unknown charset name becomes IllegalArgumentException.
     */
    public static String convertCharset(String value, String from) {
        try {
            return new String(value.getBytes(from), ApiConfig.charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] sha1(String value) throws IOException {
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-1");
            return digester.digest(value.getBytes(ApiConfig.charset));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static byte[] md5(String value) throws IOException {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            return digester.digest(value.getBytes(ApiConfig.charset));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage());
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, so -1 gives "ff" rather than
            // "ffffffff"; a single digit such as "a" gets a leading zero, so each byte yields
            // exactly two characters.
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                builder.append("0");
            }
            builder.append(s.toUpperCase());
        }
        return builder.toString();
    }

    /**
     * 产生随机的uid
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
