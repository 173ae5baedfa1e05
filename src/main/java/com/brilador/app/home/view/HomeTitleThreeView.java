/*
 * Home section title that inflates the third title layout; it looks up the same background and
 * title ids as the common title, so the inherited setters work unchanged.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilador.app.R;

public class HomeTitleThreeView extends HomeTitleCommonView {
    public HomeTitleThreeView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_common_title_layout_3, null);
        backgroundView = (ImageView) rootView.findViewById(R.id.home_title_background);
        titleView = (TextView) rootView.findViewById(R.id.tv_common_title);
    }
}
