/*
 * After every text change, tells a ValidityListener whether the text length has reached maxLength:
 * true at or above it and false below. It reports completeness only and never shortens the input.
 */
package com.brilador.app.account.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文本长度监听器,无效不完整输入反馈.
 */
public class LengthLimitWatcher implements TextWatcher {
    private ValidityListener listener;
    private int changeStart;
    private CharSequence previousText;
    private int changeCount;

    /**
     * The default of 11 is always replaced, because the only constructor sets maxLength.
     */
    private int maxLength = 11;
    private Context context;

    /**
     * @param maxLength
     *            输入达到该长度时视为完整
     * @param listener
     *            文本输入状态监听器
     */
    public LengthLimitWatcher(Context context, int maxLength, ValidityListener listener) {
        this.context = context;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Example: with maxLength 12, previousText holding 12 characters reports true and 11
        // reports false. A null listener means nothing is reported.
        if (previousText.length() >= maxLength) {
            if (listener != null) {
                listener.onValidityChanged(true);
            }
        } else {
            if (listener != null) {
                listener.onValidityChanged(false);
            }
        }
    }
}
