/*
 * Binds today's selected bill projects into a RecyclerView, turning each item's coded fields into
 * a buy or sell icon, a rate or an income per 100,000, a bill kind and an acceptor kind.
 * onCreateViewHolder inflates one row layout and OptimalSelectionViewHolder looks its views up
 * once. onBindViewHolder then fills those views and attaches an OptimalSelectionClickListener that
 * holds the row position. A tap checks the network, then the stored session id, then asks the
 * server for the trading status. The response decides between a tip, a delayed move to enterprise
 * authentication, or the item's detail page in RecommandActivity.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * 类描述： 优选项目列表Adapter
 */

public class OptimalSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for string lookups, dialogs and starting activities from the click callbacks; row
     * inflation uses the parent's context instead.
     */
    private Context context;
    /**
     * The caller's list object itself, not a copy, so setItems clears and refills the same list
     * the caller holds.
     */
    private List<HomeBean.DataBean.OptimalSelectionTodayListBean> items;
    /**
     * One Gson instance, shared by every click callback, parses the trading-status response.
     */
    private Gson gson;

    public OptimalSelectionAdapter(Context context, List<HomeBean.DataBean.OptimalSelectionTodayListBean> items) {
        this.context = context;
        this.items = items;
        gson = new Gson();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's own layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_optimal_selection_todaylist_item_layout, parent, false);
        return new OptimalSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind reads the item at this position and, at the end, replaces the row's click
        // listener with one that captures this position, so a recycled row drops the position it
        // had before.
        if (holder instanceof OptimalSelectionViewHolder) {
            // Appending "" turns numbers and nulls into text, so a null field becomes "null" and
            // matches none of the codes below.
            String saleType = items.get(position).getSaleType() + "";
            String projectTag = items.get(position).getProjectTag();
            String projectType = items.get(position).getProjectType() + "";
            String actualIncome = items.get(position).getActualincome() + "";
            String rate = items.get(position).getRate() + "";
            // discountType "0" hides incomeText and shows the rate in rateLayout; any other value,
            // "null" included, shows for example actualIncome 25.5 as "25.5元/10万".
            String discountType = items.get(position).getDiscountType() +"";

            // Rows are recycled, so when saleType matches neither code the icon keeps whatever an
            // earlier binding set; the bill and acceptor labels below behave the same way for
            // unmatched codes.
            if("1".equals(saleType)){
                ((OptimalSelectionViewHolder) holder).saleTypeImage.setImageResource(R.mipmap.icon_home_buy);
            }else if("0".equals(saleType)){
                ((OptimalSelectionViewHolder) holder).saleTypeImage.setImageResource(R.mipmap.icon_home_sell);
            }
            //贴现方式：0率
            if("0".equals(discountType)){
                ((OptimalSelectionViewHolder) holder).incomeText.setVisibility(View.GONE);
                ((OptimalSelectionViewHolder) holder).rateLayout.setVisibility(View.VISIBLE);
                ((OptimalSelectionViewHolder) holder).rateText.setText(rate);
            }else{
                ((OptimalSelectionViewHolder) holder).rateLayout.setVisibility(View.GONE);
                ((OptimalSelectionViewHolder) holder).incomeText.setVisibility(View.VISIBLE);
                ((OptimalSelectionViewHolder) holder).incomeText.setText(actualIncome + "元/10万");
            }
            //票据种类：1电票，2纸票，3小电票
            if("1".equals(projectTag)){
                ((OptimalSelectionViewHolder) holder).ticketTypeText.setText("电票");
            }else if("2".equals(projectTag)){
                ((OptimalSelectionViewHolder) holder).ticketTypeText.setText("纸票");
            }else if("3".equals(projectTag)){
                ((OptimalSelectionViewHolder) holder).ticketTypeText.setText("小电票");
            }
            //一级投放：承兑人类型； 1国股，2城商，3农商，4农信，5农合，6村镇，7财务公司
            if("1".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("国股");
            }else if("2".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("城商");
            }else if("3".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("农商");
            }else if("4".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("农信");
            }else if("5".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("农合");
            }else if("6".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("村镇");
            }else if("7".equals(projectType)){
                ((OptimalSelectionViewHolder) holder).projectSortText.setText("财务公司");
            }

            ((OptimalSelectionViewHolder) holder).itemLayout.setOnClickListener(new OptimalSelectionClickListener(position));
        }
    }

    /**
     * 去掉末尾为".0"或".00"的小数部分，空字符串返回"0"
     * @param price
     * @return
     */
    public String trimTrailingZeros(String price) {
        // TextUtils.isEmpty also treats null as empty, so null gives "0" too.
        if(!TextUtils.isEmpty(price)){
            // Worked cases: "12.00" and "12.0" become "12"; "12.50" stays, "12" stays because it
            // splits into one part, and "1.2.0" stays because it splits into three.
            String[] split = price.split("\\.");
            if(split.length == 2){
                if(split[1].equals("00") || split[1].equals("0")){
                    price = split[0];
                }
            }
        }else{
            price = "0";
        }

        return price;
    }

    /**
     * 替换全部数据并刷新列表
     *
     * @param newItems
     */
    public void setItems(List<HomeBean.DataBean.OptimalSelectionTodayListBean> newItems) {
        // clear runs before addAll, so newItems must not be the same list object as items, or both
        // end up empty.
        items.clear();
        items.addAll(newItems);
        // A full refresh rebinds the visible rows, which also rebuilds each click listener with
        // its new position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The span covers index 0 up to length-1 exclusive, so every character but the last is bold;
     * for "12万" only "12" is bold.
     */
    private void setBoldText(TextView textView, String content) {
        SpannableString ss = new SpannableString(content);
        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);//加粗
        ss.setSpan(span, 0, content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);

    }

    private void appendSmallText(TextView textView, String content) {
        SpannableString ss = new SpannableString(content);
        // RelativeSizeSpan takes a multiplier, so the appended text is 13 times the view's current
        // text size, not 13 sp.
        RelativeSizeSpan span = new RelativeSizeSpan(13f);
        ss.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss);

    }

    /**
     * 实现View.OnClickListener 接口
     * 推荐页每一项数据的点击实现
     */
    class OptimalSelectionClickListener implements View.OnClickListener {

        private int position;//记录每项推荐对应的位置

        /**
         * The position is fixed at bind time and read again only when the tap happens.
         */
        public OptimalSelectionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The tapped item, read now, before a refresh can replace the list.
            final HomeBean.DataBean.OptimalSelectionTodayListBean item = items.get(position);
            // Checks run in order: with no network a tip shows and nothing else happens; with a
            // non-empty stored session id the status request starts; otherwise the login screen
            // opens.
            if (!NetworkUtils.isNetworkConnected(context)) {
                TipDialog.show(context, context.getString(R.string.network_unconnected));
            } else if (!TextUtils.isEmpty(AppPreferences.getInstance(context.getApplicationContext()).getSessionId())) {
                // The request is asynchronous, so onClick returns at once and all later steps run
                // in onResponse.
                ApiClient.getTradingStatus(context, ApiConfig.apiBaseUrl,
                        new ResponseHandler() {
                            @Override
                            public void onResponse(String result) {
                                // If the parse gives null, the code is not "0000", or data is
                                // null, the response is dropped with no message.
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
                                                // authentication screen opens; new Handler() binds
                                                // to the Looper of the thread running onResponse.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //跳转到认证页面
                                                        Intent intent = new Intent(context, EnterpriseOneActivity.class);
                                                        context.startActivity(intent);
                                                    }
                                                }, 1500);
                                            } else {
                                                // Reads the item tapped, whatever list is shown
                                                // when the response arrives.
                                                String saleType = item.getSaleType() + "";
                                                // Buy rows (saleType "1") link by projectId and sell
                                                // rows ("0") by quoteId, for example projectId 12
                                                // gives buyDetailUrl + "?projectId=12". Any other
                                                // saleType leaves url empty, and the activity still
                                                // starts with it.
                                                String projectId = item.getProjectId() + "";
                                                String quoteId = item.getQuoteId() + "";
                                                Intent intent = new Intent(context, RecommandActivity.class);
                                                String url = "";
                                                if("1".equals(saleType)){
                                                    url = ApiConfig.buyDetailUrl + "?projectId=" + projectId;
                                                }else if("0".equals(saleType)){
                                                    url = ApiConfig.sellDetailUrl + "?quoteId=" + quoteId;
                                                }

                                                // RecommandActivity receives the fixed value 20
                                                // under "type" and the built link under "href".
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
                // With no session id the tap goes straight to login, without contacting the
                // server.
                Intent intent = new Intent(context, PJHLoginActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Holds a row's views so binding only sets values instead of searching the layout again.
     */
    class OptimalSelectionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView saleTypeImage;
        TextView projectSortText;
        TextView ticketTypeText;
        TextView incomeText;
        TextView rateText;
        LinearLayout rateLayout;

        public OptimalSelectionViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in the row layout with the cast type; a missing id leaves the
            // field null.
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            saleTypeImage = (ImageView) itemView.findViewById(R.id.img_sale_type);
            ticketTypeText = (TextView) itemView.findViewById(R.id.tv_ticketType);
            projectSortText = (TextView) itemView.findViewById(R.id.tv_project_sort);
            ticketTypeText = (TextView) itemView.findViewById(R.id.tv_ticketType);
            incomeText = (TextView) itemView.findViewById(R.id.tv_actualincome_rate);
            rateText = (TextView) itemView.findViewById(R.id.tv_actualincome_rate1);
            // Binding hides or shows rateLayout as a whole and sets text only on rateText.
            rateLayout = (LinearLayout) itemView.findViewById(R.id.lv_actualincome_rate);
        }
    }
}
