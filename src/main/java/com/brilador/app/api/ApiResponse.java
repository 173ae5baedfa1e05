package com.brilador.app.api;

/**
 * The answer of an API method as Gson reads it: the code ("0000" on success) and the method's data.
 */
public class ApiResponse<T> {

    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
