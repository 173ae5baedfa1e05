/*
 * Callback through which input watchers report whether a field's input counts as valid.
 */
package com.brilador.app.account.form;

/** 有效性监听器 */
public interface ValidityListener {
    void onValidityChanged(boolean valid);
}
