package com.brilador.app.account.authentication.bean;

/**
 * Gson bean of a response that carries only a code and a message.
 */
public class AthuationNextBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
