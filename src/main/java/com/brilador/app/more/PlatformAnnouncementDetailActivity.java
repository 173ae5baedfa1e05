/*
 * Shows one announcement. It reads "articleId" from the launching intent and requests that
 * article. On a "0000" reply it fills the title, the raw date, the HTML body and a reformatted
 * date, and only then reveals the content block. A failed or unparsable reply leaves the block
 * hidden. Images in the body are fetched afterwards by HtmlImageGetter and appear in contentView
 * as they arrive.
 */
package com.brilador.app.more;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.more.bean.PlatFormAnnouncementDetailBean;
import com.brilador.app.utils.ApiConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台公告详情页面
 */
public class PlatformAnnouncementDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView backView;
    private TextView formattedDateView;
    private TextView titleView;
    private TextView dateView;
    private LinearLayout contentLayout;
    private TextView contentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_announcement_detail_layout);
        adjustTitleBar();
        initViews();
    }

    @Override
    public void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.linear_content);
        // INVISIBLE rather than GONE keeps the space reserved, so the page does not jump when the
        // content is shown.
        contentLayout.setVisibility(View.INVISIBLE);
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        contentView = (TextView) findViewById(R.id.tv_content);
        formattedDateView = (TextView) findViewById(R.id.tv_date_1);
        // If the extra is missing, this is null and is put into the request parameters as null.
        String articleId = getIntent().getStringExtra("articleId");

        Map<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        ApiClient.getArticleDetail(this, ApiConfig.apiBaseUrl, params, new ResponseHandler(){
            @Override
            public void onResponse(String result) {
                try{
                    PlatFormAnnouncementDetailBean platFormAnnouncementDetailBean = new Gson().fromJson(result, PlatFormAnnouncementDetailBean.class);
                    String code = platFormAnnouncementDetailBean.getCode();
                    PlatFormAnnouncementDetailBean.DataBean dataBean = platFormAnnouncementDetailBean.getData();
                    if ("0000".equals(code) && dataBean != null) {
                        String articleName = dataBean.getArticleName();
                        String date = dataBean.getDate();
                        String articleDetail = dataBean.getArticleDetail();
                        titleView.setText(articleName);
                        dateView.setText(date);
                        // The getter is built without a base URL and without scaling. Image
                        // sources must therefore be absolute URLs, and images are shown at their
                        // intrinsic size. The null tag handler leaves unknown tags to Html's
                        // default handling.
                        Spanned spanned = Html.fromHtml(articleDetail,
                                new HtmlImageGetter(contentView), null);
                        contentView.setText(spanned);
                        formattedDateView.setText(formatDate(date));
                        // Revealed last, so the block never shows with only part of its fields
                        // filled.
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy年MM月dd日" and drops the time. On a ParseException the
     * input is returned unchanged.
     */
    public String formatDate(String textDate) {
        String result = textDate;
        // parse reads only as far as the pattern reaches, so extra text after the seconds is
        // ignored. Text that does not match from the start raises a ParseException. Both
        // formatters use the default time zone, so the calendar day does not shift.
        SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = inputFormatter.parse(textDate);
            SimpleDateFormat outputFormatter = new SimpleDateFormat("yyyy年MM月dd日");
            result = outputFormatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same posted title-bar adjustment as the list page; it needs the bar's measured height and a
     * LinearLayout parent.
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
