/*
 * Computes a file's MD5 by streaming it through a MessageDigest in 8 KB chunks and returns the
 * digest as lower-case hex.
 */
package com.brilador.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 of a file as lower-case hex.
 */
public class FileMd5Utils {

    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // A missing or unreadable file throws IOException here, before any read.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            // Closing in finally releases the file even when a read fails.
            in.close();
        }
        return SignatureUtils.toHex(digest.digest()).toLowerCase(Locale.US);
    }
}
