/*
 * Home section that lists HomeInvestListVO items vertically with a "more" link. bindData hides the
 * section when the list is null or empty, creates IndividualTicketAdapter on the first bind and
 * passes later lists to its appendItems. Tapping "more" sends a broadcast instead of starting an
 * activity.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.View.SyLinearLayoutManager;
import com.brilador.app.home.adapter.IndividualTicketAdapter;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeInvestListVO;

import java.util.List;

public class HomeIndividualTicketView  extends HomeView implements View.OnClickListener{

    private TextView moreText;
    private RecyclerView recyclerView;
    private IndividualTicketAdapter adapter;
    private List<HomeInvestListVO.DataBean.ListBean> items;

    public HomeIndividualTicketView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_individualticket_layout, null);

        moreText = (TextView) rootView.findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_recommander);
        LinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void bindData(BaseVO vo) {
        if (vo instanceof HomeInvestListVO) {
            items = ((HomeInvestListVO) vo).getData().getList();
            if (null != items) {
                if (items.size() == 0) {
                    rootView.setVisibility(View.GONE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
            // Later binds go to appendItems, whereas the tools and selection sections use
            // replaceItems and setItems.
            if (adapter == null) {
                adapter = new IndividualTicketAdapter(context, items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.appendItems(items);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_more:
                // The fixed action string is the only link to the "more" handling; only receivers
                // registered for that action react.
                Intent intent3 = new Intent("com.pjh.app.selected.individual");
                context.sendBroadcast(intent3);
                break;
        }
    }
}
