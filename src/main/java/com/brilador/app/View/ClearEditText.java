/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties itself when a touch is released over that icon. init registers the view
 * as its own focus and text listener, so onFocusChange and onTextChanged toggle the icon through
 * setDrawableVisible. setDrawableVisible swaps only the right slot and keeps the other three. The
 * focused flag, set on each focus change, lets text edits change the icon only while focused, and
 * clearing by touch reports invalid to any ValidityListener.
 */
package com.brilador.app.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brilador.app.R;
import com.brilador.app.account.form.ValidityListener;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearDrawable;
    private ValidityListener validityListener;

    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable given in the layout is used as the icon; otherwise the mipmap selector
        // is loaded. Bounds must be set here because setCompoundDrawables draws with the
        // drawable's own bounds.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.mipmap.delete_selector_icon);
        }
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Starts hidden, so a field with preset text shows no icon until it gains focus.
        setDrawableVisible(false);
    }

    public ValidityListener getValidityListener() {
        return validityListener;
    }

    public void setValidityListener(ValidityListener validityListener) {
        this.validityListener = validityListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The slot is non-null only while the icon is shown, so a release over a hidden icon
            // does nothing.
            if (getCompoundDrawables()[2] != null) {

                // The hit area spans the right padding area minus the plain padding, up to the
                // right edge. E.g. width 600, total right padding 80 and padding 20 give 540, so a
                // release with x between 540 and 600 clears.
                int iconLeft = getWidth() - getTotalPaddingRight() + getPaddingRight();
                int iconRight = getWidth();

                boolean isChoose = event.getX() > iconLeft && event.getX() < iconRight;
                if (isChoose) {
                    setText("");
                    if (validityListener != null) {
                        // Empty text is reported as invalid at once; setText also fires
                        // onTextChanged, which hides the icon while focused.
                        validityListener.onValidityChanged(false);
                    }
                }
            }
        }

        // The event is still passed to EditText, so the release is handled there as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus && getText().length() > 0) {
            setDrawableVisible(true);
        } else {
            setDrawableVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            // Edits made while unfocused, such as setText from code, leave the icon hidden.
            setDrawableVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setDrawableVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }
}
