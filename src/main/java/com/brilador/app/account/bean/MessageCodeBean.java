package com.brilador.app.account.bean;

/**
 * Gson bean of the SMS and e-mail code responses: a code and the message to show.
 */
public class MessageCodeBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
