/*
 * Feeds announcement rows to a ListView, where each row shows an item's article name and date and
 * the top row's divider is hidden. A row view is inflated once and then reused through a holder
 * kept in the view's tag. getView therefore only rebinds the text, the divider visibility and a
 * fresh click listener for the position. appendItems grows the backing list in place and asks
 * attached views to redraw.
 */
package com.brilador.app.more.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.more.bean.PlatFormAnnouncementListBean;

import java.util.List;

public class AnnouncementListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference rather than copied, so appendItems adds to the caller's own list.
     */
    private List<PlatFormAnnouncementListBean.DataBean.ListBean> items;

    public AnnouncementListAdapter(Context context, List<PlatFormAnnouncementListBean.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it names a slot in the list rather than a particular
        // announcement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnouncementListHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the layout's root element
            // are not applied to the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_platform_announcement_item_layout, null);
            holder = new AnnouncementListHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnnouncementListHolder) convertView.getTag();
        }
        String title = items.get(position).getArticleName();
        String date = items.get(position).getDate();
        // INVISIBLE keeps the divider's space, so every row has the same height. The else branch
        // is needed because a view first used for row 0 can be recycled for a later row.
        if (position == 0) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(title);
        holder.dateView.setText(date);
        // A new listener is attached on every bind, so it carries the current position and
        // replaces the one left from the view's earlier position.
        holder.itemLayout.setOnClickListener(new ListItemClickListener(position));
        return convertView;
    }

    public void appendItems(List<PlatFormAnnouncementListBean.DataBean.ListBean> items) {

        this.items.addAll(items);
        // Without this call the ListView keeps the old count and never shows the appended rows.
        super.notifyDataSetChanged();
    }

    class ListItemClickListener implements View.OnClickListener {

        private int position;

        public ListItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Looks up the row's child views by id once per inflation, so later rebinds skip the
     * findViewById calls.
     */
    class AnnouncementListHolder {

        LinearLayout itemLayout;
        TextView titleView;
        TextView dateView;
        View divider;

        public AnnouncementListHolder(View itemView) {
            divider = itemView.findViewById(R.id.item_line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
