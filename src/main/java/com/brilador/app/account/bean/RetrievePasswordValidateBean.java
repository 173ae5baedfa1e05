package com.brilador.app.account.bean;

/**
 * Gson bean of the e-mail code check in password retrieval.
 */
public class RetrievePasswordValidateBean {

    private String code;

    public String getCode() {
        return code;
    }
}
