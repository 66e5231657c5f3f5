/*
 * Caches the row widgets of one inflated list item so that LocalFileAdapter.bindItem can fill them
 * without repeating the view lookups.
 */
package com.pelsavio.safesync4biz.local;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

class ItemViewHolder extends RecyclerView.ViewHolder {

    protected ImageView thumbnailView = null;
    protected AppCompatCheckBox checkBox = null;
    protected TextView nameView = null;
    protected TextView infoView = null;
    protected ImageView encryptIcon = null;

    /**
     * Each lookup searches only this row's view; if the inflated layout lacks one of these ids,
     * findViewById returns null and that field stays null.
     */
    ItemViewHolder(final View view) {
        super(view);
        thumbnailView = (ImageView) view.findViewById(R.id.item_thumbnail);
        checkBox = (AppCompatCheckBox) view.findViewById(R.id.item_checkbox);
        nameView = (TextView) view.findViewById(R.id.item_name);
        infoView = (TextView) view.findViewById(R.id.item_info);
        encryptIcon = (ImageView) view.findViewById(R.id.item_encrypt);
    }
}
