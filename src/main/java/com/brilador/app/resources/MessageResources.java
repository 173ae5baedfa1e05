package com.brilador.app.resources;

import com.brilador.app.errors.ErrorMessages;

/**
 * Messages shown to the user, by key; the table is ErrorMessages'.
 */
public class MessageResources {

    public static String getMessage(String key) {
        return ErrorMessages.getMessage(key);
    }
}
