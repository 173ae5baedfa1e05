package com.brilador.app.errors;

/**
 * Unchecked failure of the request encryption or signing.
 */
public class ApiException extends RuntimeException {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
