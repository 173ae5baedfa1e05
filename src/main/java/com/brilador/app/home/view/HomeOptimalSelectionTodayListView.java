/*
 * Home section that shows the optimal-selection-today list from HomeBean in a vertical
 * RecyclerView. bindData leaves visibility unchanged, creates OptimalSelectionAdapter on the first
 * bind and passes later lists to setItems.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.brilador.app.R;
import com.brilador.app.View.SyLinearLayoutManager;
import com.brilador.app.home.adapter.OptimalSelectionAdapter;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeBean;

import java.util.List;

public class HomeOptimalSelectionTodayListView extends HomeView {

    private RecyclerView recyclerView;
    private OptimalSelectionAdapter adapter;
    private List<HomeBean.DataBean.OptimalSelectionTodayListBean> items;

    public HomeOptimalSelectionTodayListView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_optimal_selection_todaylist_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_today_selected_list);
        LinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void bindData(BaseVO vo) {
        if (vo instanceof HomeBean) {
            items = ((HomeBean) vo).getData().getOptimalSelectionTodayList();

            // createView must have run first, because recyclerView is assigned there.
            if (adapter == null) {
                adapter = new OptimalSelectionAdapter(context, items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
        }
    }
}
