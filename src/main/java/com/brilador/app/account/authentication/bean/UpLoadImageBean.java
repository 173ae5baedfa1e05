/*
 * Holds the image upload response as Gson reads it. Callers read the uploaded image's address from
 * getData().getUrl(), and data is null when the response has none.
 */
package com.brilador.app.account.authentication.bean;

/**
 * Gson bean of the "upload.image" response: {"code", "message", "data": {"url"}}.
 */
public class UpLoadImageBean {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
