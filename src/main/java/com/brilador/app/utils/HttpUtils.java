/*
 * Sends a URL-encoded form as an HTTP POST and returns the response body as a UTF-8 string. The
 * body is built first, so its byte length is known and set as a fixed streaming length before
 * writing. For codes of 400 and above the body comes from the error stream. Each IOException
 * becomes a ConnectException with the original as its cause, and an opened connection is always
 * disconnected.
 */
package com.brilador.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST over HttpURLConnection.
 */
public class HttpUtils {

    /**
     * Both limits are in milliseconds, 15 seconds each.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Posts the form (UTF-8, url-encoded; a null map sends an empty form) and returns the response
     * body. Any failure to connect, send or read is thrown as a ConnectException.
     */
    public static String post(String url, Map<String, String> form) throws ConnectException {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (form != null) {
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    // Pairs are joined with '&' in the map's iteration order. For example, a=1 and
                    // b="x y" give a=1&b=x+y.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    // A null value sends the key with an empty value, as in key=.
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The fixed length must equal the bytes written, so the form is encoded once and the
            // same array is written.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            // An error response is read as a body too, so a 404 page comes back as an ordinary
            // string; the return value alone does not show failure.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                // A response with no stream gives an empty string, not null.
                return "";
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                result.write(buffer, 0, count);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            // ConnectException has no constructor that takes a cause, so initCause attaches the
            // original exception.
            ConnectException connectException = new ConnectException(e.getMessage());
            connectException.initCause(e);
            throw connectException;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
