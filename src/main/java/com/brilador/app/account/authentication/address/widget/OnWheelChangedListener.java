package com.brilador.app.account.authentication.address.widget;

/**
 * Hears a WheelView's current item change.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
