/*
 * Binds LocalFileItem rows into a single-type RecyclerView list and relays taps and long presses
 * to a FileItemListener. The hooks overridden from BaseViewAdapter cast the untyped items to
 * LocalFileItem. bindItem fills each row's name, size and date line, checkbox, item_encrypt icon
 * and thumbnail from that item.
 */
package com.pelsavio.safesync4biz.local;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.base.ThumbnailLoader;
import com.pelsavio.safesync4biz.info.HumyoConstant;

import java.util.ArrayList;

class LocalFileAdapter extends BaseViewAdapter {

    private FileItemListener listener = null;

    @Override
    protected void onItemClick(View view, int position, Object item) {
        notifyItemClick(view, position, (LocalFileItem) item);
    }

    @Override
    protected boolean onItemLongClick(View view, int position, Object item) {
        return notifyItemLongClick(view, position, (LocalFileItem) item);
    }

    public LocalFileAdapter(final ArrayList list, final FileItemListener listener) {
        super(list);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, so view type 0 is reported for all positions.
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_list_item, parent, false);
        RecyclerView.ViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    protected void bindItem(final RecyclerView.ViewHolder target, final int position) {
        final ItemViewHolder holder = (ItemViewHolder) target;
        // Folders show their full name, while file names go through FileUtils.stripSboxSuffix for
        // display.
        if (((LocalFileItem) items.get(position)).isFolder()) {
            holder.nameView.setText(((LocalFileItem) items.get(position)).getFullName());
        } else {
            holder.nameView.setText(FileUtils.stripSboxSuffix(((LocalFileItem) items.get(position)).getFullName()));
        }
        // The item_encrypt icon appears only for items whose name FileUtils.isSboxFile accepted
        // when the item was built.
        if (((LocalFileItem) items.get(position)).isMediaFile()) {
            holder.encryptIcon.setVisibility(View.VISIBLE);
        } else {
            holder.encryptIcon.setVisibility(View.GONE);
        }
        // Rows whose type string is "folder" hide both the info line and the checkbox, so they
        // cannot be ticked. File rows show "size, modified" text built with String.format, and
        // they set the checkbox from the item's flag because a recycled holder still shows the
        // previous row's state.
        if (((LocalFileItem) items.get(position)).getType().equals("folder")) {
            holder.infoView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.infoView.setText(String.format("%s, %s", ((LocalFileItem) items.get(position)).getSizeText(), ((LocalFileItem) items.get(position)).getModifiedText()));
            holder.infoView.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(((LocalFileItem) items.get(position)).isSelected());
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // A type-based icon is set first; LocalThumbnailLoader is then asked for a thumbnail of
        // the actual item.
        ThumbnailLoader.showThumbnail(HumyoConstant.ViewStyle.ListView, ((LocalFileItem) items.get(position)).getType(), holder.thumbnailView);
        LocalThumbnailLoader.getInstance().loadThumbnail(HumyoConstant.ViewStyle.ListView, (LocalFileItem) items.get(position), holder.thumbnailView);
    }

    protected void notifyItemClick(View view, int position, LocalFileItem item) {
        if (listener != null)
            listener.onItemClick(view, position, item);
    }

    protected boolean notifyItemLongClick(View view, int position, LocalFileItem item) {
        // Without a listener, a long press reports false, meaning it is not consumed.
        return listener != null && listener.onItemLongClick(view, position, item);
    }
}
