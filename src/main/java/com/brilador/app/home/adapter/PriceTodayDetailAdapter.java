/*
 * Turns the detail lines of one quote into row views, each showing an acceptor kind, a scope text
 * and the quote as a percent or as an amount per 100,000. The scope text joins the amount range,
 * the term range and an endorsement limit. PriceTodayAdapter creates one of these adapters per
 * bound quote and calls onCreateViewHolder and onBindViewHolder itself. It passes the quote-level
 * discountType, endorseTimes and quoteId that every line shares. PriceTodayDetailClickListener
 * runs a trading-status check like the parent list's when a session id is stored, and opens this
 * quote's detail page.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.dialog.TipDialog;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.home.bean.TradingStatusBean;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.ApiConfig;

import java.util.List;

/**
 * 类描述： 今日报价二级页Adapter
 */

public class PriceTodayDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object itself; setDetails clears and refills it.
     */
    private List<HomeBean.DataBean.PriceTodayListBean.DetailBean> details;
    private Context context;
    /**
     * Shared by every line: "0" gives percent quotes, and any other value, "null" included, gives
     * amounts per 100,000.
     */
    private String discountType;
    /**
     * Null or "0" means no endorsement limit appears in the scope text.
     */
    private String endorseTimes;
    /**
     * The quote id shared by all lines, used for the detail link on click.
     */
    private String quoteId;
    private Gson gson;

    public PriceTodayDetailAdapter(Context context, String discountType, String endorseTimes, String quoteId, List<HomeBean.DataBean.PriceTodayListBean.DetailBean> details) {
        this.context = context;
        this.details = details;
        this.discountType = discountType;
        this.endorseTimes = endorseTimes;
        this.quoteId = quoteId;
        gson = new Gson();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_price_today_item_two_layout, parent, false);
        return new PriceTodayDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PriceTodayDetailViewHolder) {
            // A null projectType becomes "null" and matches no code, leaving the label as the
            // layout or an earlier binding set it.
            String projectType = details.get(position).getProjectType() + "";
            String amountScope = details.get(position).getAmountScope();
            String timeScope = details.get(position).getTimeScope();
            // quote gets "%" when discountType is "0", so "2.85" shows as "2.85%", and "2.85元/10万"
            // otherwise; a null quote prints as "null".
            String quote = details.get(position).getQuote();
            // Codes 1 to 8 are mapped here; here 4 is 农合, 5 is 农信 and 8 is 其他.
            if("1".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("国股");
            }else if("2".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("城商");
            }else if("3".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("农商");
            }else if("4".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("农合");
            }else if("5".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("农信");
            }else if("6".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("村镇");
            }else if("7".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("财务公司");
            }else if("8".equals(projectType)) {
                ((PriceTodayDetailViewHolder) holder).acceptTypeText.setText("其他");
            }

            // Example: endorseTimes "2" gives "背书不超过2手"; null or "0" leave content empty, so no
            // limit is appended.
            String content = "";
            if (!(endorseTimes == null || endorseTimes.equals("0"))) {
                content = "背书不超过" + endorseTimes + "手";
            }

            //用逗号拼接金额范围、期限范围和背书次数，空项不显示
            if(TextUtils.isEmpty(amountScope) && TextUtils.isEmpty(timeScope)){
                ((PriceTodayDetailViewHolder) holder).scopeText.setText(content + "");
            }else if(TextUtils.isEmpty(amountScope) && !TextUtils.isEmpty(timeScope)){
                // The four branches cover which of amountScope and timeScope are empty; content is
                // appended only when non-empty, always after a full-width comma. For example,
                // amount "100-500万", an empty time and endorseTimes "3" give "100-500万，背书不超过3手",
                // and three empty parts give an empty text.
                if(TextUtils.isEmpty(content)){
                    ((PriceTodayDetailViewHolder) holder).scopeText.setText(timeScope + "");
                }else{
                    ((PriceTodayDetailViewHolder) holder).scopeText.setText(timeScope + "，" + content);
                }
            }else if(!TextUtils.isEmpty(amountScope) && TextUtils.isEmpty(timeScope)){
                if(TextUtils.isEmpty(content)){
                    ((PriceTodayDetailViewHolder) holder).scopeText.setText(amountScope + "");
                }else{
                    ((PriceTodayDetailViewHolder) holder).scopeText.setText(amountScope + "，" + content);
                }
            }else{
                // With both ranges present the result is "amount，time", plus "，content" when a
                // limit exists.
                if(TextUtils.isEmpty(content)){
                    ((PriceTodayDetailViewHolder) holder).scopeText.setText(amountScope + "，" + timeScope);
                }else{
                    ((PriceTodayDetailViewHolder) holder).scopeText.setText(amountScope + "，" + timeScope + "，" + content);
                }
            }

            //贴现方式：0：率
            if(!TextUtils.isEmpty(discountType) && discountType.equals("0")){
                ((PriceTodayDetailViewHolder) holder).quoteText.setText(quote + "%");
            }else{
                ((PriceTodayDetailViewHolder) holder).quoteText.setText(quote + "元/10万");
            }

            // INVISIBLE hides the arrow but keeps its space, so every line keeps the same layout
            // width.
            if(position == 0){
                ((PriceTodayDetailViewHolder) holder).arrowImage.setVisibility(View.VISIBLE);
            }else{
                ((PriceTodayDetailViewHolder) holder).arrowImage.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * 替换全部数据并刷新列表
     *
     * @param newDetails
     */
    public void setDetails(List<HomeBean.DataBean.PriceTodayListBean.DetailBean> newDetails) {
        // clear runs before addAll, so newDetails must not be the same object as details, or the
        // list ends up empty.
        details.clear();
        details.addAll(newDetails);
        notifyDataSetChanged();
    }

    /**
     * 实现View.OnClickListener 接口
     * 推荐页每一项数据的点击实现
     */
    class PriceTodayDetailClickListener implements View.OnClickListener {

        private int position;//记录每项推荐对应的位置

        public PriceTodayDetailClickListener(int position) {
            // The position is kept, but the link below depends only on the adapter's quoteId.
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            //仅在用户已登录时查询交易状态
            if (!TextUtils.isEmpty(AppPreferences.getInstance(context.getApplicationContext()).getSessionId())) {
                // There is no network check and no login branch here, so with no session id a tap
                // does nothing.
                ApiClient.getTradingStatus(context, ApiConfig.apiBaseUrl,
                        new ResponseHandler() {
                            @Override
                            public void onResponse(String result) {
                                // If the parse gives null, the code is not "0000", or data is
                                // null, the response ends with no message.
                                TradingStatusBean tradingStatusBean = gson.fromJson(result, TradingStatusBean.class);
                                if (tradingStatusBean != null) {

                                    String code = tradingStatusBean.getCode();
                                    if ("0000".equals(code)) {
                                        TradingStatusBean.DataBean data = tradingStatusBean.getData();
                                        if (data != null) {
                                            // Only isReal 0 leads to authentication here; 3 falls
                                            // through to the detail page like every value other
                                            // than 0 and 1.
                                            int isReal = data.getIsReal();
                                            if (isReal == 1) {
                                                TipDialog.show(context, context.getString(R.string.personal_enterprise_tips));
                                            } else if (isReal == 0) {
                                                TipDialog.show(context, context.getString(R.string.personal_enterprise_no_athu_tips));
                                                // The 1500 ms delay lets the tip show before the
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
                                                Intent intent = new Intent(context, RecommandActivity.class);
                                                // Every line of a quote opens the same page, for
                                                // example quoteId 88 gives sellDetailUrl +
                                                // "?quoteId=88".
                                                String url = ApiConfig.sellDetailUrl + "?quoteId=" + quoteId;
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

            }
        }
    }

    @Override
    public int getItemCount() {
        // PriceTodayAdapter creates exactly this many line views for each quote.
        return details.size();
    }

    class PriceTodayDetailViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView acceptTypeText;
        TextView scopeText;
        TextView quoteText;
        ImageView arrowImage;

        /**
         * Looks up the line's views once; a missing id leaves its field null.
         */
        public PriceTodayDetailViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            arrowImage = (ImageView) itemView.findViewById(R.id.img_arrow);
            acceptTypeText = (TextView) itemView.findViewById(R.id.tv_acceptType);
            scopeText = (TextView) itemView.findViewById(R.id.tv_price_today_scope);
            quoteText = (TextView) itemView.findViewById(R.id.tv_quote);
        }
    }


}
