/*
 * Shows the home page's buy-ticket list in a RecyclerView and hides the whole section when there
 * is nothing to show. bindData takes the list out of a HomeBean, sets visibility, builds the
 * adapter once and later feeds it new lists; touch events are passed on to that adapter.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.brilador.app.R;
import com.brilador.app.View.SyLinearLayoutManager;
import com.brilador.app.home.adapter.BuyTicketAdapter;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeBean;

import java.util.List;

public class HomeBuyTicketListView extends HomeView {
    private RecyclerView recyclerView;
    private List<HomeBean.DataBean.BuyTicketBean> buyTicketList;
    private BuyTicketAdapter adapter;

    public HomeBuyTicketListView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_buyticket_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_today_price_list);
        recyclerView.setLayoutManager(new SyLinearLayoutManager(context, 1, false));
    }

    @Override
    public void bindData(BaseVO baseVO) {
        // Other BaseVO types are ignored, leaving the current list and visibility as they were.
        if (baseVO instanceof HomeBean) {
            buyTicketList = ((HomeBean) baseVO).getData().getBuyTicketList();
            // Null and empty lists both hide the section; a list with any entry shows it.
            if (buyTicketList != null) {
                if (buyTicketList.size() == 0) {
                    rootView.setVisibility(View.GONE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
            // The adapter is created on the first HomeBean and reused after that, so a null list
            // is still handed to it.
            if (adapter == null) {
                adapter = new BuyTicketAdapter(context, buyTicketList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(buyTicketList);
            }
        }
    }

    /**
     * Needs an earlier bindData with a HomeBean, since that is where adapter is created.
     */
    public void onItemTouch(View childAt, MotionEvent e) {
        adapter.handleTouch(childAt, e);
    }
}
