/*
 * Supplies a RecyclerView with one row per ShareBean. Each row shows the bean's image and carries
 * a click listener built for that row's position.
 */
package com.brilador.app.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilador.app.R;
import com.brilador.app.share.bean.ShareBean;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<ShareBean> shareBeans;
	private Context context;

	public ShareAdapter(Context context, List<ShareBean> shareBeans) {
		super();
		this.context = context;
		this.shareBeans = shareBeans;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching, so the row gets the RecyclerView's layout
		// parameters while the RecyclerView itself adds it.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_layout, parent, false);
		return new ShareViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ShareViewHolder) {
			// getImage is used as a drawable resource id. A new listener is attached on every
			// bind, so a recycled row gets its current position.
			int indexImage = shareBeans.get(position).getImage();
			((ShareViewHolder) holder).iconView.setImageResource(indexImage);
			((ShareViewHolder) holder).itemLayout.setOnClickListener(new ItemClickListener(position));
		}
	}

	@Override
	public int getItemCount() {
		// The list must be non-null; its size is the row count.
		return shareBeans.size();
	}

	class ItemClickListener implements View.OnClickListener {
		private int position;
		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

		}
	}

	class ShareViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemLayout;
		ImageView iconView;

		public ShareViewHolder(View itemView) {
			super(itemView);
			// Views are looked up once per inflated row. The cast requires rv_recommander_item in
			// share_item_layout to be a LinearLayout.
			itemLayout = (LinearLayout) itemView.findViewById(R.id.rv_recommander_item);
			iconView = (ImageView) itemView.findViewById(R.id.img_icon);
		}
	}
}
