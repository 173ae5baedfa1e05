/*
 * Binds announcement items to a RecyclerView, with each row showing the article name and date and
 * the first row's divider hidden. Tapping a row opens PlatformAnnouncementDetailActivity with the
 * item's article id passed as a string extra. refreshItems either replaces or extends the shared
 * backing list and then redraws every row. Click listeners read that list by position at click
 * time, so the list must still hold that position when the row is tapped.
 */
package com.brilador.app.more.announcement;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.more.PlatformAnnouncementDetailActivity;
import com.brilador.app.more.bean.PlatFormAnnouncementListBean;

import java.util.List;

public class AnnouncementRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so the clear and addAll in refreshItems change the caller's list as well.
     */
    private List<PlatFormAnnouncementListBean.DataBean.ListBean> items;

    public AnnouncementRecyclerAdapter(Context context, List<PlatFormAnnouncementListBean.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the row layout params that suit the
        // RecyclerView, while leaving it to the RecyclerView to attach the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_platform_announcement_item_layout, parent, false);

        return new AnnouncementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates AnnouncementViewHolder, so this check always passes; it
        // guards the casts below.
        if (holder instanceof AnnouncementViewHolder) {
            String title = items.get(position).getArticleName();
            String date = items.get(position).getDate();
            // The divider's space is kept on the first row. The else branch restores the divider
            // because holders are recycled across positions.
            if (position == 0) {
                ((AnnouncementViewHolder) holder).divider.setVisibility(View.INVISIBLE);
            } else {
                ((AnnouncementViewHolder) holder).divider.setVisibility(View.VISIBLE);
            }
            ((AnnouncementViewHolder) holder).titleView.setText(title);
            ((AnnouncementViewHolder) holder).dateView.setText(date);
            ((AnnouncementViewHolder) holder).itemLayout.setOnClickListener(new ItemClickListener(position));
        }
    }

    /**
     * A direction of 1 replaces all items (pull-down refresh). Any other value appends (load more).
     * Either way every row is redrawn.
     */
    public void refreshItems(List<PlatFormAnnouncementListBean.DataBean.ListBean> items, int direction) {
        // Example: with 20 items loaded, 10 new items and direction 1 leave 10 rows, while any
        // other direction leaves 30.
        if (direction == 1) { //下拉刷新
            this.items.clear();
            this.items.addAll(items);
        } else { //上拉加载更多

            this.items.addAll(items);
        }
        // Rebinding every row also refreshes the positions captured by the click listeners.
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView titleView;
        TextView dateView;
        View divider;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.item_line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position is looked up when the row is clicked, so it must still be in range.
            // Concatenating with an empty string turns the id into a String.
            String articleId = items.get(position).getArticleId() + "";
            // context must be able to start activities. A non-Activity context would need
            // FLAG_ACTIVITY_NEW_TASK on the intent.
            Intent intent = new Intent(context, PlatformAnnouncementDetailActivity.class);
            intent.putExtra("articleId", articleId);
            context.startActivity(intent);

        }
    }

}
