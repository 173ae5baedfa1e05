/*
 * Shows enterprise ticket-exchange entries in a RecyclerView, one inflated row per list element.
 * onBindViewHolder fills the project name, face value and due date into the row and sets one of
 * two icons from the ticket type. The row and its button get listeners bound to the row's
 * position. On a tap, they open RecommandActivity with type 10 and the entry's project id, read
 * from the list at that moment.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeVO;

import java.util.List;

public class EnterpriseExchangeTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private HomeVO.DataBean.EnterpriseExchangeTicketBean ticketBean;
    private Context context;
    /**
     * Held by reference and never copied or changed here; the size and every bind and click come
     * straight from it.
     */
    private List<HomeVO.DataBean.EnterpriseExchangeTicketBean> tickets;

    public EnterpriseExchangeTicketAdapter(Context context, List<HomeVO.DataBean.EnterpriseExchangeTicketBean> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false so the row takes the parent's layout params while the RecyclerView
        // handles attaching.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_enterpriseexchangeticket_item_layout, parent, false);
        return new ExchangeTicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only ExchangeTicketViewHolder is ever created, so the cast inside is always valid.
        if (viewHolder instanceof ExchangeTicketViewHolder) {
            String ticketType = tickets.get(position).getTicketType();
            String projectName = tickets.get(position).getProjectName();
            String faceValue = tickets.get(position).getFaceValue();
            // The due date is bound as the raw string from the record, with no parsing.
            String dueDate = tickets.get(position).getDueDate();

            // Type "1" gets one icon; every other value, null included, gets the other. Because an
            // icon is always set, recycled rows never keep a stale one.
            if ("1".equals(ticketType)) {
                ((ExchangeTicketViewHolder) viewHolder).icon.setImageResource(R.mipmap.home_icon_change_the_ticket_electricity);
            } else {
                ((ExchangeTicketViewHolder) viewHolder).icon.setImageResource(R.mipmap.home_icon_change_the_ticket_paper);
            }
            ((ExchangeTicketViewHolder) viewHolder).projectNameView.setText(projectName);
            ((ExchangeTicketViewHolder) viewHolder).faceValueView.setText(faceValue);
            ((ExchangeTicketViewHolder) viewHolder).dueDateView.setText(dueDate);
            ((ExchangeTicketViewHolder) viewHolder).layout.setOnClickListener(new ExchangeTicketClickListener(position));
            ((ExchangeTicketViewHolder) viewHolder).buyButton.setOnClickListener(new ExchangeTicketClickListener(position));
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    //ExchangeTicketViewHolder
    class ExchangeTicketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView projectNameView;
        TextView faceValueView;
        TextView dueDateView;
        Button buyButton;

        /**
         * Child views are looked up once per holder and reused on every rebind.
         */
        public ExchangeTicketViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            icon = (ImageView) itemView.findViewById(R.id.img_ticketType);
            projectNameView = (TextView) itemView.findViewById(R.id.tv_projectName);
            faceValueView = (TextView) itemView.findViewById(R.id.tv_facevalue);
            dueDateView = (TextView) itemView.findViewById(R.id.tv_dueDate);
            buyButton = (Button) itemView.findViewById(R.id.btn_look);
        }
    }

    //ExchangeTicketClickListener
    class ExchangeTicketClickListener implements View.OnClickListener {
        /**
         * Position of the row at bind time. A new listener replaces the old one on each bind.
         */
        private int position;

        public ExchangeTicketClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Looked up at click time, so it reflects the list as it is when tapped, at the bound
            // index.
            String projectId = tickets.get(position).getProjectId();
            Intent intent = new Intent(context, RecommandActivity.class);
            // Type 10 with a projectId extra, next to type 9 in EnterpriseBuyTicketAdapter for the
            // same kind of extra.
            intent.putExtra("type", 10);
            intent.putExtra("projectId", projectId);
            context.startActivity(intent);
        }
    }
}
