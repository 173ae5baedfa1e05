/*
 * Reads a whole asset file into a UTF-8 string, returning an empty string if opening or reading
 * fails.
 */
package com.brilador.app.utils;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetReader {

    public static String readAsset(Context ctx, String fileName) {
        String content = "";
        try {
            InputStream is = ctx.getResources().getAssets().open(fileName);
            // The buffer length comes from available(), and one read call fills it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            content = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }
}
