/*
 * Title row for home sections: createView inflates a layout holding a background image and a title
 * text, and callers fill them through null-guarded setters.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.home.bean.BaseVO;

/**
 * Base for home section titles; subclasses override createView to inflate a different layout but
 * must assign both public fields.
 */
public class HomeTitleCommonView extends HomeView {
    public ImageView backgroundView;
    public TextView titleView;

    public HomeTitleCommonView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_common_title_layout, null);
        backgroundView = (ImageView) rootView.findViewById(R.id.home_title_background);
        titleView = (TextView) rootView.findViewById(R.id.tv_common_title);
    }

    /**
     * Titles ignore the bound data; their content comes only from the setters below.
     */
    @Override
    public void bindData(BaseVO baseVO) {

    }

    public void setBackgroundRes(int backgroundRes) {
        // Until createView has assigned the field the call is skipped without notice, so set the
        // background and title after creation.
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(backgroundRes);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBackgroundAndTitle(int backgroundRes, String title) {
        setBackgroundRes(backgroundRes);
        setTitle(title);
    }
}
