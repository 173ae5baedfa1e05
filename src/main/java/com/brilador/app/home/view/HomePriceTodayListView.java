/*
 * Shows a vertical list of today's price entries taken from a HomeBean, and hides the whole
 * section when the list is null or empty. createView inflates the layout and wires the list and
 * the "more" text. bindData relies on those views, so it has to run after createView (or after
 * getView, which calls it). The adapter is built on the first bind, and later binds only swap its
 * items.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.View.SyLinearLayoutManager;
import com.brilador.app.home.adapter.PriceTodayAdapter;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeBean;

import java.util.List;

/**
 * 今日最新报价
 */
public class HomePriceTodayListView extends HomeView {

    private List<HomeBean.DataBean.PriceTodayListBean> priceTodayList;
    private PriceTodayAdapter priceAdapter;
    private RecyclerView recyclerView;
    private TextView moreView;

    public HomePriceTodayListView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_price_today_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_today_price_list);
        // The list is laid out vertically in its natural order, not reversed.
        recyclerView.setLayoutManager(new SyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        moreView = (TextView) rootView.findViewById(R.id.home_price_today_more);
        moreView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sends the same sell action as the ticket and price-calculation buttons in
                // HomeTheTicktOrBuyTicktView, so "more" leads to the same place as those buttons.
                context.sendBroadcast(new Intent("com.pjh.app.selected.selected_sell"));
            }
        });
    }

    @Override
    public void bindData(BaseVO baseVO) {
        if (baseVO instanceof HomeBean) {
            priceTodayList = ((HomeBean)baseVO).getData().getPriceTodayList();
            // A null list and an empty list both hide the root view. The adapter below is still
            // created or updated, and a null list is passed to it as is.
            if (priceTodayList != null) {
                if (priceTodayList.size() == 0) {
                    rootView.setVisibility(View.GONE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
            // The first bind creates the adapter and attaches it. Later binds reuse it through
            // setItems, so the RecyclerView keeps one adapter for its whole life.
            if (priceAdapter == null) {
                priceAdapter = new PriceTodayAdapter(context, priceTodayList);
                recyclerView.setAdapter(priceAdapter);
            } else {
                priceAdapter.setItems(priceTodayList);
            }
        }
    }

    /**
     * Precondition: bindData must already have run with a HomeBean, because priceAdapter is only
     * assigned there and is null until then.
     */
    public void handleTouch(View v, MotionEvent event) {
        priceAdapter.dispatchTouch(v, event);
    }
}
