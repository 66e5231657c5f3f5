/*
 * Binds offline items to list or grid rows in a RecyclerView. The view style chosen at
 * construction selects both the row layout and the binding routine. Each row shows its name,
 * encryption and out-of-date icons, and either size and date with a menu button (local items) or
 * waiting text or a progress bar with a cancel button (download items), dimmed by a
 * resource-defined alpha. Row clicks and long clicks go to the OfflineItemListener, which is also
 * handed to each holder for its buttons.
 */
package com.pelsavio.safesync4biz.offline;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.base.ThumbnailLoader;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.util.ArrayList;

class OfflineViewAdapter extends BaseViewAdapter<OfflineItem> {

    private OfflineItemListener listener = null;
    /**
     * Thumbnail opacity for download rows; local rows are reset to 1.0 on every bind.
     */
    private float alpha = 1.0f;

    @Override
    protected void onItemClick(View view, int position, OfflineItem item) {
        dispatchItemClick(view, position, item);
    }

    @Override
    protected boolean onItemLongClick(View view, int position, OfflineItem item) {
        return dispatchItemLongClick(view, position, item);
    }

    public OfflineViewAdapter(HumyoConstant.ViewStyle viewStyle, ArrayList<OfflineItem> items, OfflineItemListener listener) {
        super(viewStyle, items);
        this.listener = listener;

        // Reads the transfer_file_alpha dimension as a float; it relies on the context field set
        // by the base constructor.
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(R.dimen.transfer_file_alpha, typedValue, true);
        alpha = typedValue.getFloat();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        OfflineViewHolder viewHolder;
        if(viewStyle.equals(HumyoConstant.ViewStyle.ListView)) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.offline_list_item, parent, false);
            viewHolder = new OfflineViewHolder(listItem, listener);

        } else if(viewStyle.equals(HumyoConstant.ViewStyle.GridView)) {
            View gridItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.offline_grid_item, parent, false);
            viewHolder = new OfflineViewHolder(gridItem, listener);

        } else {
            // Only ListView and GridView are supported; any other style fails when the first row
            // is created.
            throw new IllegalArgumentException("Unsupport mStyle: " + viewStyle.name());
        }

        return viewHolder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, final int position) {
        OfflineViewHolder holder = (OfflineViewHolder)viewHolder;
        if(viewStyle.equals(HumyoConstant.ViewStyle.ListView)) {
            bindListItem(holder, position);

        } else if(viewStyle.equals(HumyoConstant.ViewStyle.GridView)) {
            bindGridItem(holder, position);
        }

        // The base helper is given the item type first, and then the offline loader is asked for
        // the real bitmap, keyed by name and modification time.
        applyImageSize(holder.thumbnail);
        ThumbnailLoader.showThumbnail(viewStyle, items.get(position).getType(), holder.thumbnail);
        OfflineThumbnailLoader.getInstance().loadThumbnail(viewStyle, items.get(position), holder.thumbnail);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is reused for local and download items
        // alike. That is why each bind branch sets every widget's visibility explicitly.
        return 0;
    }

    protected void dispatchItemClick(View view, int position, OfflineItem item) {

        if (listener != null) {
            listener.onItemClick(view, position, item);
        }
    }

    protected boolean dispatchItemLongClick(View view, int position, OfflineItem item) {

        // Without a listener, long clicks are reported as not consumed.
        return listener != null && listener.onItemLongClick(view, position, item);
    }

    private void bindListItem(OfflineViewHolder holder, int position) {
        // The sbox suffix is removed from the displayed name only; the item keeps its full name.
        holder.nameView.setText(FileUtils.stripSboxSuffix(items.get(position).getName()));
        if (items.get(position).isEncrypted()) {
            holder.encryptIcon.setVisibility(View.VISIBLE);

        } else {
            holder.encryptIcon.setVisibility(View.GONE);
        }

        // Both icons are set on every bind because a recycled row may still show icons from its
        // previous item.
        if (items.get(position).getOfflineStatus().equals(OfflineProvider.OfflineStatus.OUT_OF_DATE)) {
            holder.updateIcon.setVisibility(View.VISIBLE);

        } else {
            holder.updateIcon.setVisibility(View.GONE);
        }

        if(items.get(position).getCategory().equals(OfflineItem.Category.Local)) {
            holder.thumbnail.setAlpha(1.0f);
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            // Local list rows show "size, last modified" in one line, for example "3 MB, "
            // followed by the modified text.
            holder.infoView.setText(
                    String.format("%s, %s",
                            items.get(position).getSize(),
                            items.get(position).getLastModified()));
            holder.infoView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);

        } else if(items.get(position).getCategory().equals(OfflineItem.Category.Download)) {
            // Download rows are dimmed and offer cancel instead of the menu.
            holder.thumbnail.setAlpha(alpha);
            holder.menuButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);

            // A waiting download shows its size and the waiting text; a running one shows only the
            // progress bar.
            if (items.get(position).getTransferStatus().equals(TransferProvider.TransferStatus.Wait)) {
                holder.infoView.setText(
                        String.format("%s, %s",
                                items.get(position).getSize(),
                                context.getString(R.string.download_waiting)));
                holder.infoView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);

            } else if (items.get(position).getTransferStatus().equals(TransferProvider.TransferStatus.Run)) {
                holder.infoView.setVisibility(View.GONE);
                holder.progressBar.setProgress(items.get(position).getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);

            } else {
                // other transfer statuses are not expected here
                SafeSyncLog.logWarning("OfflineViewAdapter", String.format(
                        "Timer issue: it should not show item name(%s) status(%s)",
                        items.get(position).getName(), items.get(position).getTransferStatus().name()));
                // Any other status is logged and shown like a running transfer with its current
                // progress.
                holder.infoView.setVisibility(View.GONE);
                holder.progressBar.setProgress(items.get(position).getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindGridItem(OfflineViewHolder holder, int position) {
        holder.nameView.setText(FileUtils.stripSboxSuffix(items.get(position).getName()));

        // The status strip starts hidden and is shown only when the encrypt or update icon is
        // needed, so a recycled cell does not keep it.
        holder.statusLayout.setVisibility(View.GONE);

        if (items.get(position).isEncrypted()) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.encryptIcon.setVisibility(View.VISIBLE);

        } else {
            holder.encryptIcon.setVisibility(View.GONE);
        }

        if (items.get(position).getOfflineStatus().equals(OfflineProvider.OfflineStatus.OUT_OF_DATE)) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.updateIcon.setVisibility(View.VISIBLE);

        } else {
            holder.updateIcon.setVisibility(View.GONE);
        }

        if(items.get(position).getCategory().equals(OfflineItem.Category.Local)) {
            holder.thumbnail.setAlpha(1.0f);
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            // Grid cells show only the modified time, since there is less room than in a list row.
            holder.infoView.setText(items.get(position).getLastModified());
            holder.infoView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);

        } else if(items.get(position).getCategory().equals(OfflineItem.Category.Download)) {
            holder.thumbnail.setAlpha(alpha);
            holder.menuButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);

            if (items.get(position).getTransferStatus().equals(TransferProvider.TransferStatus.Wait)) {
                holder.infoView.setText(context.getString(R.string.download_waiting));
                holder.infoView.setVisibility(View.VISIBLE);
                // A waiting download hides the whole status strip and both icons, overriding the
                // settings above, so only the waiting text shows.
                holder.statusLayout.setVisibility(View.GONE);
                holder.encryptIcon.setVisibility(View.GONE);
                holder.updateIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

            } else if (items.get(position).getTransferStatus().equals(TransferProvider.TransferStatus.Run)) {
                // Unlike list rows, running grid downloads keep the modified time visible beside
                // the progress bar.
                holder.infoView.setText(items.get(position).getLastModified());
                holder.infoView.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(items.get(position).getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);

            } else {
                // other transfer statuses are not expected here
                SafeSyncLog.logWarning("OfflineViewAdapter", String.format(
                        "Timer issue: it should not show item name(%s) status(%s)",
                        items.get(position).getName(), items.get(position).getTransferStatus().name()));
                // Any other status is logged and falls back to the running layout.
                holder.infoView.setText(items.get(position).getLastModified());
                holder.infoView.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(items.get(position).getProgress());
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
