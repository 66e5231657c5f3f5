/*
 * Toggles the adapter's selected row on each tap.
 */
package com.pelsavio.safesync4biz.dialog;

import android.view.View;
import android.widget.AdapterView;

class TransferResultItemClickListener implements AdapterView.OnItemClickListener {
	final TransferResultDlgFragment dialog;
	final TransferResultAdapter adapter;
	
	TransferResultItemClickListener(TransferResultDlgFragment dialog, TransferResultAdapter adapter) {
		this.dialog = dialog;
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
		// Rebinding the visible rows is what makes getView apply the new selection and clear the
		// old one.
		adapter.notifyDataSetChanged();
	}
}
