/*
 * Forwards each tap on a row of the upload-block list to SectionedAdapter.dispatchItemClick,
 * passing the row's list position; what the tap does is decided by the adapter and its sections,
 * not by this listener.
 */
package com.pelsavio.safesync4biz.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pelsavio.safesync4biz.widget.SectionedAdapter;

class BlockItemClickListener implements AdapterView.OnItemClickListener {
    BlockItemClickListener(UploadBlockDialogFragment dialog, SectionedAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        adapter.dispatchItemClick(position);
    }

    private final UploadBlockDialogFragment dialog;
    private final SectionedAdapter adapter;
}
