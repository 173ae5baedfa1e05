/*
 * Home section title that inflates the first title layout and adds a more link; tapping the link
 * sends a broadcast with the selected_sell action, leaving the response to whatever receiver
 * listens for it.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilador.app.R;

public class HomeTitleOneView extends HomeTitleCommonView {
    private TextView moreView;

    public HomeTitleOneView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_common_title_layout_1, null);
        backgroundView = (ImageView) rootView.findViewById(R.id.home_title_background);
        titleView = (TextView) rootView.findViewById(R.id.tv_common_title);
        moreView = (TextView) rootView.findViewById(R.id.home_price_today_more);
        // The broadcast carries no extras; only the action string sets it apart from the one sent
        // by the buy title.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.sendBroadcast(new Intent("com.pjh.app.selected.selected_sell"));
            }
        });
    }
}
