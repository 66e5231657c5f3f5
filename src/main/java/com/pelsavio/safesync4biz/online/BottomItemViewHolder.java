/*
 * Holds the view of the list's bottom item for the RecyclerView and adds nothing to the base
 * holder.
 */
package com.pelsavio.safesync4biz.online;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class BottomItemViewHolder extends RecyclerView.ViewHolder {

	BottomItemViewHolder(View itemView) {
		super(itemView);
	}
}
