/*
 * Binds a list of PhotoItem entries to square thumbnail cells in a RecyclerView, and asks the
 * ThumbnailLoader to fill each cell's image at itemSize pixels. The adapter itself is the click
 * listener of every cell. Binding stores the position as the view's id and the item as its tag,
 * and a click reads both back and forwards them to the OnPhotoClickListener.
 */
package com.pelsavio.safesync4biz.photo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;

import java.util.ArrayList;

class PhotoFileAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final ThumbnailLoader owner;
    /**
     * getItemCount and onBindViewHolder read this list directly, so changes to it show only once
     * RecyclerView is notified.
     */
    private final ArrayList items;
    private final int itemSize;
    private final OnPhotoClickListener clickListener;

    PhotoFileAdapter(ThumbnailLoader owner, ArrayList items, int itemSize, OnPhotoClickListener listener) {
        this.owner = owner;
        this.items = items;
        this.itemSize = itemSize;
        this.clickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_file_item, parent, false);

        // create ViewHolder
        PhotoFileViewHolder holder = new PhotoFileViewHolder(this, itemLayoutView);
        // One listener serves all cells; onClick tells them apart by the id and tag set at bind
        // time.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        PhotoItem item = (PhotoItem)items.get(position);

        // Rewritten on every bind, so a recycled view reports its latest position, e.g. a cell
        // rebound from position 3 to 17 reports 17.
        vh.itemView.setId(position);
        vh.itemView.setTag(item);

        PhotoFileViewHolder holder = (PhotoFileViewHolder)vh;
        holder.thumbnail.getLayoutParams().width = itemSize;
        holder.thumbnail.getLayoutParams().height = itemSize;
        // Selection is reapplied on each bind so a recycled cell does not keep the previous item's
        // highlight.
        holder.thumbnail.setSelected(item.isSelected());
        owner.loadThumbnail(item, holder.thumbnail, itemSize);
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so every cell uses photo_file_item.
        return 0;
    }

    // Return the size of dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            int position = v.getId();
            PhotoItem item = (PhotoItem)v.getTag();
            clickListener.onItemClick(v, position, item);
        }
    }
}
