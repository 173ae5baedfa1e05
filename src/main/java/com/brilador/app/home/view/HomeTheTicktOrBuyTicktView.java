/*
 * Shows the home trading buttons and turns taps into app-wide broadcasts. There are four clickable
 * views in two pairs: the ticket layout and the price-calculation text send the sell action, and
 * the buy-ticket layout and the want-buy text send the buy action. The section shows no data, so
 * bindData has nothing to do.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.home.bean.BaseVO;

/**
 * 交易/报价按钮
 */
public class HomeTheTicktOrBuyTicktView extends HomeView implements View.OnClickListener{

    private RelativeLayout ticketLayout;
    private RelativeLayout buyTicketLayout;
    private TextView priceCalcView;
    private TextView wantBuyView;

    public HomeTheTicktOrBuyTicktView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        // The same instance handles the clicks of all four views, and onClick tells them apart by
        // id.
        rootView = LayoutInflater.from(context).inflate(R.layout.home_trading_layout, null);
        ticketLayout = (RelativeLayout) rootView.findViewById(R.id.rv_home_the_ticket);
        ticketLayout.setOnClickListener(this);
        priceCalcView = (TextView) rootView.findViewById(R.id.tv_home_price_calculation);
        priceCalcView.setOnClickListener(this);
        buyTicketLayout = (RelativeLayout) rootView.findViewById(R.id.rv_home_buy_a_ticket);
        buyTicketLayout.setOnClickListener(this);
        wantBuyView = (TextView) rootView.findViewById(R.id.tv_home_my_want_buy_a_ticke);
        wantBuyView.setOnClickListener(this);
    }

    /**
     * No home data is displayed here, so binding leaves the view unchanged.
     */
    @Override
    public void bindData(BaseVO baseVO) {
    }

    @Override
    public void onClick(View view) {
        // Each layout shares a case with the text inside it. A tap sends the same broadcast
        // whether the layout or its text view receives it.
        switch (view.getId()) {
            case R.id.rv_home_the_ticket:
            case R.id.tv_home_price_calculation:
                //发送切换到卖票的广播
                context.sendBroadcast(new Intent("com.pjh.app.selected.selected_sell"));
                break;
            case R.id.rv_home_buy_a_ticket:
            case R.id.tv_home_my_want_buy_a_ticke:
                //发送切换到买票的广播
                context.sendBroadcast(new Intent("com.pjh.app.selected.selected_buy"));
                break;
            default:
                break;
        }
    }
}
