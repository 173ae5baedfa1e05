/*
 * Announcement list with pull-down refresh and pull-up paging. loadPage treats pageNum as the last
 * page requested. It decides whether another page exists, and if so asks the notice API for the
 * next page. On a "0000" reply it stores the server's page count and hands the items to the
 * adapter together with the direction. pageNum and totalPages are shared by the refresh path, the
 * load-more path and the reply handler, so each check in loadPage depends on the previous reply
 * having updated totalPages.
 */
package com.brilador.app.more;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mi.xrefreshview.PullToRefreshLayout;
import com.mi.xrefreshview.PullableRecyclerView;
import com.brilador.app.R;
import com.brilador.app.View.SyLinearLayoutManager;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.more.announcement.AnnouncementRecyclerAdapter;
import com.brilador.app.more.bean.PlatFormAnnouncementBean;
import com.brilador.app.more.bean.PlatFormAnnouncementListBean;
import com.brilador.app.utils.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台公告页面
 */
public class PlatformAnnouncementActivity extends BaseActivity implements View.OnClickListener{

    protected PullToRefreshLayout refreshLayout;
    private TextView backButton;
    private PullableRecyclerView recyclerView;
    private AnnouncementRecyclerAdapter announcementAdapter;
    private PlatFormAnnouncementBean announcementBean;
    private List<PlatFormAnnouncementListBean.DataBean.ListBean> announcements;
    /**
     * This is overwritten with the server's total item count on each successful reply; the request
     * itself always sends the literal "20".
     */
    protected int pageSize = 20;
    /**
     * Stays 1 until the first successful reply, so before that every check in loadPage sees a
     * single page.
     */
    protected int totalPages = 1;
    protected int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_announcement_layout);
        adjustTitleBar();
        initViews();
    }

    @Override
    public void initViews() {
        // The adapter receives this same list instance when it is created just below.
        announcements = new ArrayList<>();
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

        // Both gestures start enabled. Pull-up is switched off in loadPage once the last page is
        // reached, and on again by a refresh.
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setPullDownEnable(true);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener(){
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // loadPage 会先加一, 这样刷新时加载第一页
                pageNum = 0;
                // A previous pull-up may have switched pull-up off at the last page, so a refresh
                // turns it back on.
                pullToRefreshLayout.setPullUpEnable(true);
                // With pageNum at 0, the first check in loadPage fails whatever totalPages is, so
                // page 1 is requested and the adapter gets direction 1.
                loadPage(1);
                // Reports success as soon as the request has started, so the spinner stops before
                // the reply arrives.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadPage(2);
                // As with refresh, this runs before the reply. When loadPage made no request
                // because the last page was reached, it still reports success.
                pullToRefreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
            }

        });

        recyclerView = (PullableRecyclerView) findViewById(R.id.recycler_platform_announcement);
        recyclerView.setLayoutManager(new SyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        announcementAdapter = new AnnouncementRecyclerAdapter(this, announcements);
        recyclerView.setAdapter(announcementAdapter);
        // The first load goes through the reset branch in loadPage with direction 1 and requests
        // page 1.
        loadPage(1);
    }

    /**
     * @param direction 1:下拉刷新 2:上拉加载更多
     */
    public void loadPage(final int direction) {
        // pageNum is the last page requested. Example: the server reports totalPages 3. Two
        // pull-ups request pages 2 and 3. The next pull-up only clamps pageNum to 3 and disables
        // pull-up, without a request; so does a pull-up when there is a single page.
        if (pageNum >= totalPages && (pageNum != 1 || direction == 2)) {
            // Clamping keeps pageNum from drifting past the end, so the next refresh or check
            // starts from a real page number.
            pageNum = totalPages;
            refreshLayout.setPullUpEnable(false);
        } else {
            // Both at 1 here means nothing is loaded yet (a pull-up on a single page stops above),
            // so the counter restarts and page 1 is requested.
            if (pageNum == 1 && totalPages == 1) {
                pageNum = 0;
            }
            // The counter moves on before the request is sent. A failed or unparsable reply still
            // counts as that page having been requested, and the next pull-up asks for the page
            // after it.
            pageNum++;
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", "20");
            params.put("pageNum", "" + pageNum);

            ApiClient.getNoticeList(this, ApiConfig.apiBaseUrl, params, new ResponseHandler(){
                @Override
                public void onResponse(String result) {
                    try{
                        PlatFormAnnouncementListBean listBean = new Gson().fromJson(result, PlatFormAnnouncementListBean.class);
                        String code = listBean.getCode();
                        PlatFormAnnouncementListBean.DataBean dataBean = listBean.getData();
                        // Only a "0000" code with data updates the counters and the list. Other
                        // codes and parse exceptions leave the list as it was, with pageNum
                        // already advanced.
                        if ("0000".equals(code) && dataBean != null) {
                            pageSize = dataBean.getTotalNum();
                            // This value gates the next pull-up, together with pageNum.
                            totalPages = dataBean.getTotalPage();
                            List<PlatFormAnnouncementListBean.DataBean.ListBean> list = dataBean.getList();
                            announcementAdapter.refreshItems(list, direction);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same status-bar adjustment as the other pages: the height change is posted until the bar has
     * a measured height, and the bar's parent must be a LinearLayout.
     */
    public void adjustTitleBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable(){
                @Override
                public void run() {
                    int titleBarHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
                    layoutParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                //取消页面
                finish();
                break;
            default:
                break;
        }
    }
}
