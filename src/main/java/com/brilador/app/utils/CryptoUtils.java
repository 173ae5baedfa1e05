package com.brilador.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 digests as lower-case hex, for passwords and the gesture. encode, encrypt and hashToHex give
 * the same string, so a value stored with one checks against the others.
 */
public class CryptoUtils {

    public static String hashToHex(byte[] data) {
        try {
            return SignatureUtils.toHex(MessageDigest.getInstance("MD5").digest(data)).toLowerCase(Locale.US);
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
