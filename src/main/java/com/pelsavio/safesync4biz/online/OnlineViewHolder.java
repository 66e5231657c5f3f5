package com.pelsavio.safesync4biz.online;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

/**
 * Holder of a node row. Only the menu button is wired here; row clicks go through the adapter.
 */
class OnlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	protected ImageView thumbnail = null;
	protected ImageView menuButton = null;
	protected TextView nameView = null;
	protected TextView infoView = null;
	protected LinearLayout statusLayout = null;
	protected ImageView encryptIcon = null;
	protected ImageView shareIcon = null;
	protected ImageView offlineIcon = null;

	private ItemActionListener listener = null;

	OnlineViewHolder(View itemView, ItemActionListener listener) {
		super(itemView);

		this.thumbnail = (ImageView) itemView.findViewById(R.id.item_thumbnail);
		this.menuButton = (ImageView) itemView.findViewById(R.id.item_menu);
		this.nameView = (TextView) itemView.findViewById(R.id.item_name);
		this.infoView = (TextView) itemView.findViewById(R.id.item_info);
		this.statusLayout = (LinearLayout) itemView.findViewById(R.id.item_status_layout);
		this.encryptIcon = (ImageView) itemView.findViewById(R.id.item_encrypt);
		this.shareIcon = (ImageView) itemView.findViewById(R.id.item_share);
		this.offlineIcon = (ImageView) itemView.findViewById(R.id.item_offline);

		this.listener = listener;

		this.menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The item is read from the row view's tag, which the adapter sets on every bind.
		if (listener != null && v.getId() == R.id.item_menu) {
			listener.onItemMenuClick(v, this.getAdapterPosition(), (ListItem) this.itemView.getTag());
		}
	}
}
