/*
 * Focusable popup for a long-pressed image, whose content view is inflated from a layout-type code
 * chosen at construction. Only ACTION_CODE_5 selects a layout. For every other code contentView
 * stays null, so setContentView receives null and findItemView cannot look up anything. Callers
 * must pass ACTION_CODE_5 for the popup to have content.
 */
package com.brilador.app.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.brilador.app.R;

/**
 * 长按图片弹层.
 */

public class LongClickImagePopup extends PopupWindow {

    private Context context;

    private int layoutType;

    private LayoutInflater inflater;
    private View contentView;

    /********************* 定义布局样式start *********************/
    public static final int ACTION_CODE_0 = 0;
    public static final int ACTION_CODE_1 = 1;
    public static final int ACTION_CODE_3 = 3;
    public static final int ACTION_CODE_4 = 4;

    public static final int ACTION_CODE_5 = 5;
    public static final int ACTION_CODE_6 = 6;
    /********************* 定义布局样式end *********************/

    public LongClickImagePopup(Context context, int layoutType, int width, int height) {
        super(context);
        this.context = context;
        this.layoutType = layoutType;
        initContentView();
        setWidth(width);
        setHeight(height);
        setContentView(contentView);
        // Outside-touchable together with focusable lets a tap outside the popup dismiss it, and
        // key events such as back go to the popup.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void initContentView() {
        inflater = LayoutInflater.from(context);
        switch (layoutType) {
            case ACTION_CODE_5:
                contentView = inflater.inflate(R.layout.list_item_longclicked_img, null);
                break;

            default:
                break;
        }
    }

    public View findItemView(int id) {
        // Searches only the inflated layout, which lets callers wire up its items after
        // construction.
        return contentView.findViewById(id);
    }

}
