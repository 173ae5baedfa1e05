/*
 * Shows home-screen tool entries in a RecyclerView, each with an icon resolved by name and a
 * caption. What a tap opens depends only on the row's position, not on the item's data. Position 0
 * starts the activity in activityClasses, positions 1 to 4 pass fixed ApiConfig URLs to
 * openRecommand, and 5 opens RecommandActivity with type 8. Any position above 5 does nothing on
 * tap, so the order of the items must match this table.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.AppResources;
import com.brilador.app.R;
import com.brilador.app.home.activity.DiscountCalculatorActivity;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeBottomBean;
import com.brilador.app.utils.ApiConfig;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only index 0 is ever read, by the position-0 branch of ToolClickListener.
     */
    Class[] activityClasses = {DiscountCalculatorActivity.class};
    private Context context;
    /**
     * Cleared and refilled in place by replaceItems, so the caller's list object is changed too.
     */
    private List<HomeBottomBean.HomebottomsBean> items;

    public ToolsAdapter(Context context, List<HomeBottomBean.HomebottomsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_bottom_tools_item_layout, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ToolViewHolder) {
            // Concatenation turns a null icon name into the text "null" before the lookup.
            String icon = "" + items.get(position).getIcon();
            String content = items.get(position).getContent();
            // The icon field holds a resource name, which AppResources converts to the id given to
            // setImageResource.
            int id = AppResources.getResourceId(context, icon);
            ((ToolViewHolder) viewHolder).icon.setImageResource(id);
            ((ToolViewHolder) viewHolder).titleView.setText(content);
            ((ToolViewHolder) viewHolder).layout.setOnClickListener(new ToolClickListener(position));
        }
    }

    /**
     * Clears before adding, so passing the held list itself leaves it empty, and a null list makes
     * addAll throw after the clear.
     */
    public void replaceItems(List<HomeBottomBean.HomebottomsBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //ToolViewHolder
    class ToolViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView titleView;

        public ToolViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lv_toolsName_layout);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    //ToolClickListener
    class ToolClickListener implements View.OnClickListener {
        /**
         * Position captured at bind time; it alone selects the destination in onClick.
         */
        private int position;

        public ToolClickListener(int position) {
            this.position = position;
        }

        // the tool's position decides whether a local screen or a web page is opened
        @Override
        public void onClick(View v) {
            // Position 0 is the only case that reads activityClasses, at index 0.
            if (position == 0) {
                Intent intent = new Intent(context, activityClasses[position]);
                context.startActivity(intent);
            } else if (position == 1) {
                openRecommand(ApiConfig.riskUrl);
            } else if (position == 2) {
                openRecommand(ApiConfig.rownumUrl);
            } else if (position == 3) {
                openRecommand(ApiConfig.shiborUrl);
            } else if (position == 4) {
                openRecommand(ApiConfig.noticeListUrl);
            } else if (position == 5) {
                // Position 5 sends type 8 with no href or project extras.
                Intent intent = new Intent(context, RecommandActivity.class);
                intent.putExtra("type", 8);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Uses the same extras as a banner tap: a "href" URL with type 20.
     */
    public void openRecommand(String url) {
        Intent intent = new Intent(context, RecommandActivity.class);
        intent.putExtra("href", url);
        intent.putExtra("type", 20);
        context.startActivity(intent);
    }
}
