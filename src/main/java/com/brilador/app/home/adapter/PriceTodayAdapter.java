/*
 * Binds today's quotes into a RecyclerView, where each row shows the quoting company, the last
 * word of the quote name and the date, followed by a block of detail lines. The detail lines come
 * from a PriceTodayDetailAdapter built on each bind and driven by hand: its holders are created
 * and bound straight into a plain LinearLayout rather than a nested RecyclerView. Taps on the row
 * or its three title texts go through PriceTodayClickListener. That listener checks network and
 * session, fetches the trading status, and then shows a tip, opens authentication after a delay,
 * or opens the quote's detail page. dispatchTouch hands touch events to an optional listener.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.dialog.TipDialog;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.home.bean.TradingStatusBean;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.NetworkUtils;

import java.util.List;

/** 类描述： 今日报价列表Adapter
 */

public class PriceTodayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to build each row's detail adapter, show dialogs and start activities.
     */
    private Context context;
    /**
     * The caller's list object itself; setItems mutates it in place.
     */
    private List<HomeBean.DataBean.PriceTodayListBean> items;
    private Gson gson;

    public PriceTodayAdapter(Context context, List<HomeBean.DataBean.PriceTodayListBean> items) {
        this.context = context;
        this.items = items;
        gson = new Gson();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_price_today_item_layout, parent, false);
        return new PriceTodayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PriceTodayViewHolder) {
            // Appending "" turns a null field into "null", and that text reaches the labels and
            // the detail rows. endorseTimes stays null, which the detail rows leave out.
            String quoteId = items.get(position).getQuoteId() + "";
            // entShortName is set as it is, and TextView shows a null value as empty text.
            String entShortName = items.get(position).getEntShortName();
            String quoteName = items.get(position).getQuoteName() +"";
            // discountType, endorseTimes and quoteId pass unchanged to the detail adapter, where
            // discountType "0" means percent quotes.
            String discountType = items.get(position).getDiscountType() +"";
            String endorseTimes = items.get(position).getEndorseTimes();
            String date = items.get(position).getDate() + "";
            List<HomeBean.DataBean.PriceTodayListBean.DetailBean> detailBeans = items.get(position).getDetail();

            //只显示报价名称中最后一个空格之后的部分
            String[] split = quoteName.split(" ");
            // Only the last space-separated word is shown: "A B 3M" shows "3M", "A B " shows "B"
            // because split drops trailing empty parts, and a name with no space shows whole.
            int length = split.length;

            ((PriceTodayViewHolder) holder).entShortNameText.setText(entShortName);
            ((PriceTodayViewHolder) holder).quoteNameText.setText(split[length - 1]);
            ((PriceTodayViewHolder) holder).dateText.setText("(" + date + ")");
            /***********************二级页信息**************************************/
            ((PriceTodayViewHolder) holder).detailContainer.removeAllViews();
            // A fresh detail adapter is made on each bind and never attached to a RecyclerView; it
            // only creates and fills row views.
            PriceTodayDetailAdapter detailAdapter = new PriceTodayDetailAdapter(context, discountType, endorseTimes, quoteId, detailBeans);
            // The container was emptied just before, so a recycled row gets no extra lines on
            // rebind. For each index a holder is created with the container as parent so its
            // layout params apply, its view is added, then it is bound to that index.
            for (int i = 0; i < detailAdapter.getItemCount(); i++) {
                RecyclerView.ViewHolder detailHolder = detailAdapter.onCreateViewHolder(((PriceTodayViewHolder) holder).detailContainer, 0);
                ((PriceTodayViewHolder) holder).detailContainer.addView(detailHolder.itemView);
                // The detail adapter shows the arrow only on index 0, so only the first line of
                // each quote has it.
                detailAdapter.onBindViewHolder(detailHolder, i);
            }
            ((PriceTodayViewHolder) holder).itemLayout.setOnClickListener(new PriceTodayClickListener(position));
            ((PriceTodayViewHolder) holder).entShortNameText.setOnClickListener(new PriceTodayClickListener(position));
            ((PriceTodayViewHolder) holder).quoteNameText.setOnClickListener(new PriceTodayClickListener(position));
            ((PriceTodayViewHolder) holder).dateText.setOnClickListener(new PriceTodayClickListener(position));
        }
    }

    /**
     * clear runs before addAll, so newItems must not be the same object as items, or the list ends
     * up empty.
     */
    public void setItems(List<HomeBean.DataBean.PriceTodayListBean> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Package-visible and read only by dispatchTouch; while it is null, forwarded touches are
     * dropped.
     */
    View.OnTouchListener touchListener;

    /**
     * 实现View.OnClickListener 接口
     * 推荐页每一项数据的点击实现
     */
    class PriceTodayClickListener implements View.OnClickListener {

        private int position;//记录每项推荐对应的位置

        /**
         * The position is fixed at bind time, so the four listeners of a row all refer to the same
         * quote.
         */
        public PriceTodayClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The tapped quote, read now, before a refresh can replace the list.
            final String quoteId = items.get(position).getQuoteId() + "";
            // Checks run in order: no network shows a tip and stops; a stored non-empty session id
            // starts the status request; otherwise the login screen opens.
            if (!NetworkUtils.isNetworkConnected(context)) {
                TipDialog.show(context, context.getString(R.string.network_unconnected));
            } else if (!TextUtils.isEmpty(AppPreferences.getInstance(context.getApplicationContext()).getSessionId())) {
                // The request is asynchronous; everything after it happens in onResponse.
                ApiClient.getTradingStatus(context, ApiConfig.apiBaseUrl,
                        new ResponseHandler() {
                            @Override
                            public void onResponse(String result) {
                                TradingStatusBean tradingStatusBean = gson.fromJson(result, TradingStatusBean.class);
                                if (tradingStatusBean != null) {
                                    String code = tradingStatusBean.getCode();
                                    if ("0000".equals(code)) {
                                        TradingStatusBean.DataBean data = tradingStatusBean.getData();
                                        if (data != null) {
                                            // isReal 1 only shows the enterprise tip; 0 and 3 show
                                            // the not-authenticated tip and then open
                                            // authentication; any other value opens the detail
                                            // page.
                                            int isReal = data.getIsReal();
                                            if (isReal == 1) {
                                                TipDialog.show(context, context.getString(R.string.personal_enterprise_tips));
                                            } else if (isReal == 0 || isReal == 3) {
                                                TipDialog.show(context, context.getString(R.string.personal_enterprise_no_athu_tips));
                                                // The 1500 ms delay lets the tip appear before the
                                                // authentication screen starts.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //跳转到认证页面
                                                        Intent intent = new Intent(context, EnterpriseOneActivity.class);
                                                        context.startActivity(intent);
                                                    }
                                                }, 1500);
                                            } else {
                                                // Always opens the quote detail, whatever the sale
                                                // type.
                                                Intent intent = new Intent(context, RecommandActivity.class);
                                                // Example: quoteId 88 gives sellDetailUrl +
                                                // "?quoteId=88"; a null id was already turned into
                                                // the text "null".
                                                String url = ApiConfig.sellDetailUrl + "?quoteId=" + quoteId;
                                                // RecommandActivity receives the fixed value 20
                                                // under "type" and the link under "href".
                                                intent.putExtra("type", 20);
                                                intent.putExtra("href", url);
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                );

            } else {
                // With no session id the tap opens login without contacting the server.
                Intent intent = new Intent(context, PJHLoginActivity.class);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Passes the event on and ignores the boolean result of onTouch.
     */
    public void dispatchTouch(View view, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(view, event);
        }
    }

    class PriceTodayViewHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout;
        LinearLayout itemLayout;
        TextView entShortNameText;
        TextView quoteNameText;
        TextView dateText;
        LinearLayout detailContainer;

        /**
         * Looks up the row's views once, so each bind only sets values; a missing id leaves its
         * field null.
         */
        public PriceTodayViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.lv_price_today_title);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            entShortNameText = (TextView) itemView.findViewById(R.id.tv_entShortName);
            quoteNameText = (TextView) itemView.findViewById(R.id.tv_quoteName);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            detailContainer = (LinearLayout) itemView.findViewById(R.id.lv_linearLayout_two);
        }
    }
}
