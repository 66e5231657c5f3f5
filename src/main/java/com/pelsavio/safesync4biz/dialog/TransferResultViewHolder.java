/*
 * Holds one result row's icon, encryption marker, name and message views, so a recycled row is
 * rebound without findViewById.
 */
package com.pelsavio.safesync4biz.dialog;

import android.widget.ImageView;
import android.widget.TextView;

class TransferResultViewHolder {
	final TransferResultAdapter adapter;
	ImageView icon;
	ImageView encryptIcon;
	TextView nameView;
	TextView messageView;
	
	TransferResultViewHolder(TransferResultAdapter adapter) {
		this.adapter = adapter;
	}
}
