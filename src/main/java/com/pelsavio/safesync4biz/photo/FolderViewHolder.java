/*
 * Holds the thumbnail, name and count views of one folder row, found once when the row is
 * inflated.
 */
package com.pelsavio.safesync4biz.photo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

class FolderViewHolder extends RecyclerView.ViewHolder {

    final PhotoFolderAdapter adapter;
    /**
     * The view must come from a layout with folder_photo, folder_name and folder_item ids, or the
     * fields stay null.
     */
    FolderViewHolder(PhotoFolderAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        thumbnail = (ImageView) view.findViewById(R.id.folder_photo);
        nameView = (TextView) view.findViewById(R.id.folder_name);
        countView = (TextView) view.findViewById(R.id.folder_item);
    }

    protected ImageView thumbnail = null;
    protected TextView nameView = null;
    protected TextView countView = null;
}
