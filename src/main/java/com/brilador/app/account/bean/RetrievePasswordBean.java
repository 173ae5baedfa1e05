package com.brilador.app.account.bean;

/**
 * Gson bean of the SMS code check in password retrieval.
 */
public class RetrievePasswordBean {

    private String code;

    public String getCode() {
        return code;
    }
}
