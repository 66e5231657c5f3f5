package com.pelsavio.safesync4biz.online;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.base.SelectionController;
import com.pelsavio.safesync4biz.info.HumyoConstant;

import java.util.ArrayList;

/**
 * Binds the rows of an online folder in list or grid style, plus the bottom row that closes a
 * non-empty list. Selected rows are shown activated.
 */
public class OnlineViewAdapter extends BaseViewAdapter<ListItem> implements SelectionController {

    /**
     * The ordinals are the view types; ListItem and BottomViewItem report them.
     */
    public enum ItemViewType {
        ITEM_VIEW,
        BOTTOM_VIEW
    }

    private ItemActionListener listener = null;
    private final SparseBooleanArray selection = new SparseBooleanArray();

    public OnlineViewAdapter(HumyoConstant.ViewStyle viewStyle, ArrayList<ListItem> items, ItemActionListener listener) {
        super(viewStyle, items);
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemViewType.BOTTOM_VIEW.ordinal()) {
            View bottomItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.online_bottom_item, parent, false);
            return new BottomItemViewHolder(bottomItem);
        }

        OnlineViewHolder viewHolder;
        if (viewStyle.equals(HumyoConstant.ViewStyle.ListView)) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.online_list_item, parent, false);
            viewHolder = new OnlineViewHolder(listItem, listener);

        } else if (viewStyle.equals(HumyoConstant.ViewStyle.GridView)) {
            View gridItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.online_grid_item, parent, false);
            viewHolder = new OnlineViewHolder(gridItem, listener);

        } else {
            // Only the ListView and GridView styles have a layout.
            throw new IllegalArgumentException("Unsupport mStyle: " + viewStyle.name());
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // The bottom row has nothing to bind.
        if (!(viewHolder instanceof OnlineViewHolder)) {
            return;
        }
        OnlineViewHolder holder = (OnlineViewHolder) viewHolder;
        ListItem item = items.get(position);

        holder.itemView.setActivated(selection.get(position, false));
        holder.nameView.setText(FileUtils.stripSboxSuffix(item.getFullName()));
        // Folders and grid rows show the modified time only; list rows of files add the size
        // first, separated by a comma and a space.
        if (item.isFolder() || viewStyle.equals(HumyoConstant.ViewStyle.GridView)) {
            holder.infoView.setText(item.getModifiedText());
        } else {
            holder.infoView.setText(String.format("%s, %s", item.getSizeText(), item.getModifiedText()));
        }

        // Holders are recycled, so each icon is set both ways.
        holder.encryptIcon.setVisibility(item.isEncrypted() ? View.VISIBLE : View.GONE);
        holder.shareIcon.setVisibility(item.isShared() ? View.VISIBLE : View.GONE);
        holder.offlineIcon.setVisibility(item.canPreview() ? View.VISIBLE : View.GONE);
        if (holder.statusLayout != null) {
            holder.statusLayout.setVisibility(
                    (item.isEncrypted() || item.isShared() || item.canPreview()) ? View.VISIBLE : View.GONE);
        }
        // A node still being scanned offers no menu yet.
        holder.menuButton.setVisibility(item.isScanning() ? View.INVISIBLE : View.VISIBLE);

        applyImageSize(holder.thumbnail);
        ThumbnailLoader.showThumbnail(viewStyle, item.getType(), holder.thumbnail);
        ThumbnailLoader.getInstance().loadThumbnail(viewStyle, item.getNode(), holder.thumbnail);
    }

    /**
     * Clicks on the bottom row, which has no node, are not passed on.
     */
    @Override
    protected void onItemClick(View view, int position, ListItem item) {
        if (listener != null && item != null && item.getViewType() == ItemViewType.ITEM_VIEW.ordinal()) {
            listener.onItemClick(view, position, item);
        }
    }

    @Override
    protected boolean onItemLongClick(View view, int position, ListItem item) {
        return listener != null && item != null && item.getViewType() == ItemViewType.ITEM_VIEW.ordinal()
                && listener.onItemLongClick(view, position, item);
    }

    @Override
    public void setSelection(SparseBooleanArray selection) {
        this.selection.clear();
        for (int i = 0; i < selection.size(); i++) {
            if (selection.valueAt(i)) {
                this.selection.put(selection.keyAt(i), true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getSelectedCount() {
        return selection.size();
    }

    /**
     * A selected row is unselected and an unselected one selected.
     */
    @Override
    public void toggleItem(int position) {
        if (selection.get(position, false)) {
            selection.delete(position);
        } else {
            selection.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * The selected rows in position order; positions past the end of the list are skipped.
     */
    @Override
    public ArrayList getSelectedItems() {
        ArrayList<ListItem> selectedItems = new ArrayList<ListItem>();
        for (int i = 0; i < selection.size(); i++) {
            int position = selection.keyAt(i);
            if (position < items.size()) {
                selectedItems.add(items.get(position));
            }
        }
        return selectedItems;
    }

    @Override
    public SparseBooleanArray getSelection() {
        return selection;
    }
}
