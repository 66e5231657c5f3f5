/*
 * Binds the folder list to one-column rows showing name, photo count and a thumbnail, and reports
 * row taps to a FolderClickListener. The folders list is held by reference and read on each bind
 * and count, so its contents must stay in step with notifications. Every row shares the adapter
 * itself as its click handler; position and item travel to onClick through the row view's id and
 * tag, set during bind.
 */
package com.pelsavio.safesync4biz.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;

import java.util.ArrayList;

class PhotoFolderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final Context context;
    private final ThumbnailLoader imageLoader;
    /**
     * Raw list whose elements must all be FolderItem, since binding casts each one.
     */
    private final ArrayList folders;
    private final FolderClickListener listener;

    PhotoFolderAdapter(Context context,
                       ThumbnailLoader imageLoader,
                       ArrayList folders,
                       FolderClickListener listener) {

        this.context = context;
        this.imageLoader = imageLoader;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_folder_item,
                parent, false);

        final FolderViewHolder holder = new FolderViewHolder(this, view);
        // One handler instance serves every row; which row was tapped is read from the view in
        // onClick.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final FolderItem item = (FolderItem) folders.get(position);

        // The id is overwritten on each bind, so it always holds the position the view currently
        // shows, and the tag holds the matching item.
        holder.itemView.setId(position);
        holder.itemView.setTag(item);

        final FolderViewHolder folderHolder = (FolderViewHolder) holder;
        folderHolder.nameView.setText(((FolderItem) folders.get(position)).getDisplayName());

        final int count = item.getCount();
        // Counts of 0 and 1 both use the singular format string; 2 or more use the plural one.
        if (count <= 1) {
            String displayString = context.getString(R.string.photo_folder_item, count);
            folderHolder.countView.setText(displayString);
        } else {
            String displayString = context.getString(R.string.photo_folder_items, count);
            folderHolder.countView.setText(displayString);
        }

        // load thumbnail
        imageLoader.loadThumbnail(item, folderHolder.thumbnail, PhotoUtil.getFolderImageSize());
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is reported.
        return 0;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onClick(View view) {

        // With no listener, taps are ignored; otherwise position and item come from the id and tag
        // set in onBindViewHolder.
        if (listener != null) {
            final int position = view.getId();
            final FolderItem item = (FolderItem) view.getTag();
            listener.onFolderClick(view, position, item);
        }
    }
}
