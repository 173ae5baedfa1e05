/*
 * Lists individual investment products in a RecyclerView and turns their fields into display text.
 * onBindViewHolder converts each field with "" + value, then sets the payout label, the rate, the
 * visibility of the extra-rate views, the days, and a minimum/maximum investment line built
 * through formatAmount. appendItems grows the held list. Tapping a row or its button opens
 * RecommandActivity with type 0, passing the project id and project type as strings read at click
 * time.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeInvestListVO;

import java.util.List;

public class IndividualTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * getItemCount reads this list's size, so it has to be set by the constructor or appendItems
     * before the RecyclerView lays out.
     */
    private List<HomeInvestListVO.DataBean.ListBean> items;

    public IndividualTicketAdapter(Context context, List<HomeInvestListVO.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_individualticket_item_layout, parent, false);
        return new IndividualTicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof IndividualTicketViewHolder) {
            String projectName = items.get(position).getProjectName();
            // String concatenation turns any field into text; a null object reference becomes the
            // literal "null". The later checks compare or parse these strings.
            String ratesText = "" + items.get(position).getRates();
            String extraRatesText = "" + items.get(position).getExtraRates();
            String expiresDaysText = "" + items.get(position).getExpiresDays();
            String payInterestType = "" + items.get(position).getPayInterestType();
            String lowestInvest = "" + items.get(position).getLowestInvest();
            String boundsInvest = "" + items.get(position).getBoundsInvest();

            // Only the exact text "1" selects the daily-interest label. Anything else, "null"
            // included, gets the pay-at-maturity label.
            if ("1".equals(payInterestType)) {
                ((IndividualTicketViewHolder) viewHolder).payTypeView.setText("每日结息");
            } else {
                ((IndividualTicketViewHolder) viewHolder).payTypeView.setText("到期还本付息");
            }

            ((IndividualTicketViewHolder) viewHolder).projectNameView.setText(projectName);
            // Only the exact text "0" is left out, as an empty rate view. "0.0" is still written
            // into the rate view.
            if (!"0".equals(ratesText)) {
                ((IndividualTicketViewHolder) viewHolder).ratesView.setText("" + ratesText);
            } else {
                ((IndividualTicketViewHolder) viewHolder).ratesView.setText("");
            }
            // After "" + concatenation the text is never null, and it is empty only if the getter
            // returns an empty string. Text such as "null" or "abc" makes parseDouble throw, which
            // is caught below.
            try {
                // the extra rate views are only shown when there is an extra rate
                if (!"".equals(extraRatesText) && extraRatesText != null) {
                    // A negative value matches neither branch, so the four extra-rate views keep
                    // the visibility and text from the holder's previous bind.
                    if (Double.parseDouble(extraRatesText) > 0) {
                        ((IndividualTicketViewHolder) viewHolder).percentStartView.setVisibility(View.VISIBLE);
                        ((IndividualTicketViewHolder) viewHolder).percentAddView.setVisibility(View.VISIBLE);
                        ((IndividualTicketViewHolder) viewHolder).extraRatesView.setVisibility(View.VISIBLE);
                        ((IndividualTicketViewHolder) viewHolder).extraRatesPercentView.setVisibility(View.VISIBLE);
                        ((IndividualTicketViewHolder) viewHolder).extraRatesView.setText("" + extraRatesText);
                    } else if (Double.parseDouble(extraRatesText) == 0) {
                        ((IndividualTicketViewHolder) viewHolder).percentStartView.setVisibility(View.GONE);
                        ((IndividualTicketViewHolder) viewHolder).percentAddView.setVisibility(View.GONE);
                        ((IndividualTicketViewHolder) viewHolder).extraRatesView.setVisibility(View.GONE);
                        ((IndividualTicketViewHolder) viewHolder).extraRatesPercentView.setVisibility(View.GONE);
                        ((IndividualTicketViewHolder) viewHolder).extraRatesView.setText("");
                    }
                }
            } catch (NumberFormatException e) {
                // On a parse failure, the extra-rate views also keep their previous state, and the
                // rest of the bind carries on.
                e.printStackTrace();
            }
            ((IndividualTicketViewHolder) viewHolder).expiresDaysView.setText("" + expiresDaysText);
            // upper investment limit, shown in units of ten thousand
            double boundsInvestInTenThousands = Double.parseDouble(boundsInvest) / 10000;
            // For boundsInvest "50000", boundsInvestInTenThousands is 5.0 and boundsInvestText is
            // "5.0", which formatAmount turns into "5". For "5000", boundsInvestText is "0.5" and
            // is shown as is.
            String boundsInvestText = "" + boundsInvestInTenThousands;
            // boundsInvest is parsed outside the try above, so non-numeric text, "null" included,
            // throws out of onBindViewHolder. For lowestInvest "100.00" and boundsInvest "50000"
            // the line reads "100元起投,限投5万". For boundsInvest "0" or a negative value, only
            // "100元起投" is shown.
            if (boundsInvestInTenThousands > 0) {
                ((IndividualTicketViewHolder) viewHolder).lowestInvestView.setText(formatAmount(lowestInvest) + "元起投,限投" + formatAmount(boundsInvestText) + "万");
            } else {
                ((IndividualTicketViewHolder) viewHolder).lowestInvestView.setText(formatAmount(lowestInvest) + "元起投");
            }
            ((IndividualTicketViewHolder) viewHolder).layout.setOnClickListener(new IndividualTicketClickListener(position));
            ((IndividualTicketViewHolder) viewHolder).buyButton.setOnClickListener(new IndividualTicketClickListener(position));
        }
    }

    // drops a zero fraction ("5.0", "5.00" -> "5"); empty input gives "0"
    public String formatAmount(String amount) {
        // Returned unchanged for null or empty input, since TextUtils.isEmpty covers both.
        String result = "0";

        if (!TextUtils.isEmpty(amount)) {
            result = amount;
            // The dot is regex-escaped, so this splits on a literal ".". "12.50" gives ["12",
            // "50"] and is returned as is.
            String[] parts = amount.split("\\.");

            // Inputs without exactly one dot pass through: "12" and "1.2.0" are unchanged.
            // Trailing empty strings are dropped by split, so "5." also has one part and stays
            // "5.".
            if (parts.length == 2) {
                // Only a fraction of exactly "0" or "00" is dropped. "5.000" and "5.50" are
                // returned unchanged.
                if (parts[1].equals("00") || parts[1].equals("0")) {

                    result = parts[0];
                }
            }
        }

        return result;
    }


    /**
     * Appends to the list held since construction, which is the caller's list, and refreshes the
     * whole list rather than just the new range. A null list, held or given, counts as empty.
     */
    public void appendItems(List<HomeInvestListVO.DataBean.ListBean> list) {
        // A null held list adopts the given list itself, so later appends add into that same
        // object.
        if (items == null) {
            items = list;
        } else if (list != null) {
            // New entries go after the existing ones, so rows already bound keep their positions.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //IndividualTicketViewHolder
    class IndividualTicketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView payTypeView;
        ImageView icon;
        TextView projectNameView;
        TextView ratesView;
        TextView fixedTermView;
        TextView annualizedReturnView;
        TextView lowestInvestView;
        TextView expiresDaysView;
        TextView expiresDaysDayView;
        TextView percentView;
        TextView percentStartView;
        TextView percentAddView;
        TextView extraRatesView;
        TextView extraRatesPercentView;
        Button buyButton;

        /**
         * Looks up every child view once per holder; rebinding only sets text, visibility and
         * listeners.
         */
        public IndividualTicketViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            payTypeView = (TextView) itemView.findViewById(R.id.tv_payInterestType);
            icon = (ImageView) itemView.findViewById(R.id.img_projectType);
            projectNameView = (TextView) itemView.findViewById(R.id.tv_projectName);
            ratesView = (TextView) itemView.findViewById(R.id.tv_rates);
            fixedTermView = (TextView) itemView.findViewById(R.id.tv_fixedterm);
            annualizedReturnView = (TextView) itemView.findViewById(R.id.tv_rates_annualized_return);
            lowestInvestView = (TextView) itemView.findViewById(R.id.tv_lowestInvest);
            expiresDaysView = (TextView) itemView.findViewById(R.id.tv_expiresDays);
            expiresDaysDayView = (TextView) itemView.findViewById(R.id.tv_expiresDays_day);
            percentView = (TextView) itemView.findViewById(R.id.tv_percent);
            percentStartView = (TextView) itemView.findViewById(R.id.tv_percent_start);
            percentAddView = (TextView) itemView.findViewById(R.id.tv_percent_add);
            extraRatesView = (TextView) itemView.findViewById(R.id.tv_extraRates);
            extraRatesPercentView = (TextView) itemView.findViewById(R.id.tv__extraRates_percent);
            buyButton = (Button) itemView.findViewById(R.id.btn_now_buy);
        }
    }

    //IndividualTicketClickListener
    class IndividualTicketClickListener implements View.OnClickListener {
        /**
         * Row index captured at bind time; each bind installs fresh listeners.
         */
        private int position;

        public IndividualTicketClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Both values are sent as String extras, built with "" +, whatever types the getters
            // return.
            String projectType = "" + items.get(position).getProjectType();
            String projectId = "" + items.get(position).getProjectId();
            Intent intent = new Intent(context, RecommandActivity.class);
            // Type 0 here, next to 9 and 10 in the enterprise lists and 20 for web links, each
            // with different extras.
            intent.putExtra("type", 0);
            intent.putExtra("projectId", projectId);
            intent.putExtra("projectType", projectType);
            context.startActivity(intent);
        }
    }
}
