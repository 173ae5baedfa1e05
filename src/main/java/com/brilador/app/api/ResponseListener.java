/*
 * Callback for a successful reply, given the raw JSON text.
 */
package com.brilador.app.api;

public interface ResponseListener {
    public void onResponse(String response);
}
