/*
 * Holds one grid cell and looks up its OverlayBorderImageView (file_photo) once, so binding can
 * size, select and load that thumbnail without searching the view again.
 */
package com.pelsavio.safesync4biz.photo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.OverlayBorderImageView;

class PhotoFileViewHolder extends RecyclerView.ViewHolder {
    protected OverlayBorderImageView thumbnail = null;
    final PhotoFileAdapter adapter;

    PhotoFileViewHolder(PhotoFileAdapter adapter, View convertView) {
        super(convertView);

        this.adapter = adapter;
        thumbnail = (OverlayBorderImageView) convertView.findViewById(R.id.file_photo);
    }
}
