/*
 * Builds the home screen from a stack of HomeView sections created by HomeViewFactory and added,
 * in this order, into the scrolling content layout: banner, header, optimal selection, price list,
 * ticket section and bottom tools. The bottom tools are bound once from a bundled JSON asset. The
 * other five sections are bound from the network response of loadHomeData, which runs at setup and
 * on every pull-down. The refresh layout stays hidden until the first response arrives, and on
 * KitKat and later the title bar grows by the status bar height.
 */
package com.brilador.app.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mi.xrefreshview.PullToRefreshLayout;
import com.brilador.app.EnvironmentSettingActivity;
import com.brilador.app.R;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.home.factory.HomeViewFactory;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.home.bean.HomeBottomBean;
import com.brilador.app.home.view.HomeBannerView;
import com.brilador.app.home.view.HomeBottomToolsView;
import com.brilador.app.home.view.HomeHeaderView;
import com.brilador.app.home.view.HomeOptimalSelectionTodayListView;
import com.brilador.app.home.view.HomePriceTodayListView;
import com.brilador.app.home.view.HomeTheTicktOrBuyTicktView;
import com.brilador.app.home.view.HomeView;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AssetReader;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private HomeView headerView;
    private HomeView bannerView;
    private HomeView optimalSelectionView;
    private HomeView priceView;
    private HomeView ticketView;
    private HomeView bottomToolsView;

    /**
     * Paging state; currentPage and totalPages are read by onLoadMore.
     */
    private int currentPage = 1, pageSize = 5, totalPages = 0,startPage = 1;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_layout, null);
    }

    @Override
    public void initViews(View parentView) {
        // The title bar adjustment is posted, so it runs after this method returns and the bar has
        // been laid out.
        adjustTitleBarHeight(parentView);
        parentView.findViewById(R.id.tv_evinment_settings).setOnClickListener(this);
        refreshLayout = (PullToRefreshLayout) parentView.findViewById(R.id.refresh_view);
        refreshLayout.setPullDownEnable(true);
        refreshLayout.setPullUpEnable(false);
        // Hidden until the first response of loadHomeData makes it visible, so an empty page is
        // not shown.
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout view) {//下拉刷新（重新加载）
                // view.refreshFinish(PullToRefreshLayout.SUCCEED) runs right after the request
                // starts, not when its response arrives.
                loadHomeData();
                view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout view) {//上拉加载
                // With the starting values currentPage 1 and totalPages 0 this reports NO_MORE;
                // pull-up is disabled above anyway.
                if (currentPage <= totalPages) {
                    view.loadMoreFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    view.loadMoreFinish(PullToRefreshLayout.NO_MORE);
                }
            }
        });
        contentLayout = (LinearLayout) parentView.findViewById(R.id.scroll_content);
        bannerView = HomeViewFactory.create(HomeBannerView.class, getActivity());
        // The banner gets full width and a fixed height from the y220 dimension; the other
        // sections are added without explicit layout params.
        bannerView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.y220)));
        contentLayout.addView(bannerView.getView());

        /**
         * 添加标题
         */
        headerView = HomeViewFactory.create(HomeHeaderView.class, getActivity());
        contentLayout.addView(headerView.getView());
        /**
         * 最优精选
         */
        optimalSelectionView = HomeViewFactory.create(HomeOptimalSelectionTodayListView.class, getActivity());
        contentLayout.addView(optimalSelectionView.getView());
        /**
         * 低价口袋
         */
        priceView = HomeViewFactory.create(HomePriceTodayListView.class, getActivity());
        contentLayout.addView(priceView.getView());
        /**
         * 会员主贴  购票攻略
         */
        ticketView = HomeViewFactory.create(HomeTheTicktOrBuyTicktView.class, getActivity());
        contentLayout.addView(ticketView.getView());
        /**
         * 底部工具
         */
        bottomToolsView = HomeViewFactory.create(HomeBottomToolsView.class, getActivity());
        contentLayout.addView(bottomToolsView.getView());
        // The bottom tools come from a bundled asset rather than the network, so they are bound
        // here once and are not rebound in loadHomeData.
        String s = AssetReader.readAsset(getActivity(), "home_bottom_tools.json");
        HomeBottomBean homeModel = new Gson().fromJson(s, HomeBottomBean.class);
        bottomToolsView.bindData(homeModel);
        //加载数据（请求网络）
        loadHomeData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void requestBannerFocus() {
        // Making the banner focusable, including in touch mode, is needed before requestFocus can
        // give it focus.
        bannerView.getView().setFocusable(true);
        bannerView.getView().setFocusableInTouchMode(true);
        bannerView.getView().requestFocus(); //获取焦点
    }

    public void loadHomeData() {
        // Each response is parsed once into a HomeBean, and that same object is bound to all five
        // network-driven sections; the bottom tools keep their asset data.
        ApiClient.getHomePage(getActivity(), ApiConfig.apiBaseUrl, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // Runs on every response, but it only changes anything the first time, after
                // initViews hid the layout.
                refreshLayout.setVisibility(View.VISIBLE);
                HomeBean homeModel = new Gson().fromJson(response, HomeBean.class);
                headerView.bindData(homeModel);
                bannerView.bindData(homeModel);
                optimalSelectionView.bindData(homeModel);
                priceView.bindData(homeModel);
                ticketView.bindData(homeModel);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_evinment_settings:
                startActivity(new Intent(getActivity(), EnvironmentSettingActivity.class));
                break;
        }
    }

    /**
     * 自适应各版本高度
     */
    public void adjustTitleBarHeight(View parentView) {
        // Runs only on KitKat and later; on older versions the title bar keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final RelativeLayout titleBar = (RelativeLayout) parentView.findViewById(R.id.rl_title_bar);
            // Read now, outside the posted task; it is 0 if the reflective lookup in BaseFragment
            // failed, which leaves the height unchanged.
            final int statusH = getStatusBarHeight();
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    // getHeight is only meaningful after layout, which is why this runs through
                    // post; e.g. a 120-pixel bar with a 60-pixel status bar becomes 180.
                    int titleBarHeight = titleBar.getHeight();
                    // The cast assumes the title bar's parent is a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    layoutParams.height = titleBarHeight + statusH;
                    titleBar.setLayoutParams(layoutParams);
                }
            });

        }
    }

    private LinearLayout contentLayout;
    /**
     * Protected so subclasses can reach the pull-to-refresh layout.
     */
    protected PullToRefreshLayout refreshLayout;

}
