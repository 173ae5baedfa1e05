package com.brilador.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, for passwords and the gesture. encode, encrypt and hashToHex give
 * the same string, so a value stored with one checks against the others.
 */
public class CryptoUtils {

    public static String hashToHex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(byte[] data) {
        return hashToHex(data);
    }

    public static String encrypt(byte[] data) {
        return hashToHex(data);
    }
}
