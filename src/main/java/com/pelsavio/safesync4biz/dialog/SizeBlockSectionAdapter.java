/*
 * One section of the upload-block list, holding the files blocked for their size. It keeps at most
 * one selected row: a click toggles selectedPosition and asks the whole SectionedAdapter to
 * redraw. Each row view is built by UploadBlockDialogFragment.createItemView, which highlights the
 * row matching selectedPosition.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync4biz.widget.ItemAdapter;
import com.pelsavio.safesync4biz.widget.SectionedAdapter;

class SizeBlockSectionAdapter extends ItemAdapter {
    SizeBlockSectionAdapter(UploadBlockDialogFragment dialog, Context context, String name,
                            LayoutInflater inflater, SectionedAdapter adapter) {
        super(context, name);

        this.dialog = dialog;
        this.inflater = inflater;
        this.adapter = adapter;
    }

    @Override
    protected View getItemView(int position, Object item, View convertView, ViewGroup parent) {
        return createItemView(position, (TransferFile) item, convertView, parent);
    }

    @Override
    protected void handleItemClick(int position, Object item) {
        toggleSelection(position, (TransferFile) item);
    }

    protected View createItemView(int position, TransferFile item,
                                 View convertView, ViewGroup parent) {
        // Passes this section's selectedPosition so the shared row builder can highlight the
        // selected row.
        return dialog.createItemView(inflater, position, item, convertView, parent, selectedPosition);
    }

    // Clicking the selected row again clears the selection
    protected void toggleSelection(int position, TransferFile item) {
        // For example, with rows 0 and 2, clicking 2 selects it, clicking 2 again sets -1, and
        // clicking 0 then moves the selection to 0.
        if (selectedPosition == position)
            selectedPosition = -1;
        else
            selectedPosition = position;
        // The outer adapter is the one bound to the ListView, so it is the one that must redraw.
        adapter.notifyDataSetChanged();
    }

    final UploadBlockDialogFragment dialog;
    final LayoutInflater inflater;
    final SectionedAdapter adapter;

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
}
