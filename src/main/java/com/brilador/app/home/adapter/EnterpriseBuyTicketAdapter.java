/*
 * Shows enterprise ticket-purchase entries in a RecyclerView, one inflated row per list element.
 * onBindViewHolder copies the accepting party, face value and remaining days into the row's views
 * and picks an icon from the ticket type code. The row and its button each get a listener holding
 * the row's position. On a tap, that listener opens RecommandActivity with type 9 and the entry's
 * project id. The list is held by reference, so binds and clicks always read its current contents.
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

public class EnterpriseBuyTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private HomeVO.DataBean.EnterpriseBuyTicketBean ticketBean;
    private Context context;
    /**
     * Read directly by getItemCount, every bind and every click; the adapter never copies or
     * changes it.
     */
    private List<HomeVO.DataBean.EnterpriseBuyTicketBean> tickets;

    public EnterpriseBuyTicketAdapter(Context context, List<HomeVO.DataBean.EnterpriseBuyTicketBean> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_enterprisebuyticket_item_layout, parent, false);
        return new BuyTicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // onCreateViewHolder only ever creates BuyTicketViewHolder, so this check always passes
        // here.
        if (viewHolder instanceof BuyTicketViewHolder) {
            // Each field is fetched from the list separately; the values are bound as given, with
            // no formatting.
            String ticketType = tickets.get(position).getTicketType();
            String acceptingParty = tickets.get(position).getAcceptingParty();
            String faceValue = tickets.get(position).getFaceValue();
            String restDays = tickets.get(position).getRestDays();
            // Only the codes "1" to "4" set an icon. Any other code, null included, sets none, so
            // the ImageView keeps whatever image it last showed, possibly from a recycled row.
            if ("1".equals(ticketType)) {
                ((BuyTicketViewHolder) viewHolder).icon.setImageResource(R.mipmap.home_icon_ticket_purchase_electricity);
            } else if ("2".equals(ticketType)) {
                ((BuyTicketViewHolder) viewHolder).icon.setImageResource(R.mipmap.home_icon_ticket_purchase_paper);
            } else if ("3".equals(ticketType)) {
                ((BuyTicketViewHolder) viewHolder).icon.setImageResource(R.mipmap.home_icon_ticket_purchase_commerce);
            } else if ("4".equals(ticketType)) {
                ((BuyTicketViewHolder) viewHolder).icon.setImageResource(R.mipmap.home_icon_ticket_purchase_paper_makers);
            }
            ((BuyTicketViewHolder) viewHolder).acceptingPartyView.setText(acceptingParty);
            ((BuyTicketViewHolder) viewHolder).faceValueView.setText(faceValue);
            ((BuyTicketViewHolder) viewHolder).restDaysView.setText(restDays);
            ((BuyTicketViewHolder) viewHolder).layout.setOnClickListener(new BuyTicketClickListener(position));
            ((BuyTicketViewHolder) viewHolder).buyButton.setOnClickListener(new BuyTicketClickListener(position));
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    //BuyTicketViewHolder
    class BuyTicketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView acceptingPartyView;
        TextView faceValueView;
        TextView restDaysView;
        Button buyButton;

        /**
         * Finds each child view once when the holder is created, so rebinding a recycled row only
         * sets values.
         */
        public BuyTicketViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            icon = (ImageView) itemView.findViewById(R.id.img_ticketType);
            acceptingPartyView = (TextView) itemView.findViewById(R.id.tv_AcceptingParty);
            faceValueView = (TextView) itemView.findViewById(R.id.tv_facevalue);
            restDaysView = (TextView) itemView.findViewById(R.id.tv_restDays);
            buyButton = (Button) itemView.findViewById(R.id.btn_look);
        }
    }

    //BuyTicketClickListener
    class BuyTicketClickListener implements View.OnClickListener {
        /**
         * Captured when the row is bound. Each bind creates fresh listeners, so a recycled row
         * never keeps an old position.
         */
        private int position;

        public BuyTicketClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The project id is read at click time from the list at the captured index, so the
            // list must still hold that index when tapped.
            String projectId = tickets.get(position).getProjectId();
            Intent intent = new Intent(context, RecommandActivity.class);
            // This adapter sends type 9. The exchange list sends 10, and banner and tool links
            // send 20, each with its own extras.
            intent.putExtra("type", 9);
            intent.putExtra("projectId", projectId);
            context.startActivity(intent);
        }
    }
}
