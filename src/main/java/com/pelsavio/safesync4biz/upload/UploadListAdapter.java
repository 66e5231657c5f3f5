/*
 * Binds TransferListItems to upload_list_item rows. Each row gets the name with stripSboxSuffix
 * applied, an encryption marker, a status-specific info line or progress bar, and a thumbnail.
 * Success is the only status drawn at full opacity with the done view; every other status dims the
 * thumbnail to the transfer_file_alpha value and shows the cancel view. Clicks and long-clicks go
 * to the ItemActionListener.
 */
package com.pelsavio.safesync4biz.upload;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferStatus;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;

import java.util.ArrayList;

class UploadListAdapter extends BaseViewAdapter<TransferListItem> {

    private ItemActionListener listener = null;

    /**
     * Alpha for rows that are not done, read once from the transfer_file_alpha dimen in the
     * constructor.
     */
    private float alpha = 1.0f;

    public UploadListAdapter(ArrayList items, ItemActionListener listener) {
        super(items);

        this.listener = listener;

        TypedValue outValue = new TypedValue();
        // resolveRefs true follows resource references, so a dimen aliased to another value still
        // yields its float.
        context.getResources().getValue(R.dimen.transfer_file_alpha, outValue, true);
        alpha = outValue.getFloat();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upload_list_item, parent, false);
        // Every holder gets the same listener, which is how row events reach the fragment.
        UploadViewHolder vh = new UploadViewHolder(itemLayout, listener);
        return vh;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        UploadViewHolder holder = (UploadViewHolder)viewHolder;
        // Each branch below sets every view it changes, because a recycled holder keeps whatever
        // the previous item set.
        holder.nameView.setText(
                FileUtils.stripSboxSuffix(items.get(position).getDisplayName())
        );
        if (items.get(position).isEncrypted()) {
            holder.encryptView.setVisibility(View.VISIBLE);
        }
        else {
            holder.encryptView.setVisibility(View.GONE);
        }
        if (items.get(position).getStatus().equals(TransferStatus.Wait)) {
            holder.thumbnailView.setAlpha(alpha);
            holder.cancelView.setVisibility(View.VISIBLE);
            holder.doneView.setVisibility(View.GONE);
            // The info line reads as the size text, a comma and a space, then the upload_waiting
            // string.
            holder.infoView.setText(String.format("%s, %s",
                    items.get(position).getSizeText(),
                    context.getString(R.string.upload_waiting)));
            holder.infoView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        else if (items.get(position).getStatus().equals(TransferStatus.Run)) {
            holder.thumbnailView.setAlpha(alpha);
            holder.cancelView.setVisibility(View.VISIBLE);
            holder.doneView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
            holder.progressBar.setProgress(items.get(position).getProgress());
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        else if (items.get(position).getStatus().equals(TransferStatus.Success)) {
            holder.thumbnailView.setAlpha(1.0f);
            holder.cancelView.setVisibility(View.GONE);
            holder.doneView.setVisibility(View.VISIBLE);
            holder.infoView.setText(String.format("%s, %s",
                    items.get(position).getSizeText(),
                    context.getString(R.string.upload_complete)));
            holder.infoView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        else {
            holder.thumbnailView.setAlpha(alpha);
            holder.cancelView.setVisibility(View.VISIBLE);
            holder.doneView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
            holder.progressBar.setProgress(items.get(position).getProgress());
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // The base showThumbnail gets the media type first, then the upload loader targets the
        // same view, keyed by the item's destination and modification time.
        com.pelsavio.safesync4biz.base.ThumbnailLoader.showThumbnail(ViewStyle.ListView,
                items.get(position).getMediaType(), holder.thumbnailView);
        com.pelsavio.safesync4biz.upload.ThumbnailLoader.getInstance()
        .loadThumbnail(ViewStyle.ListView, items.get(position), holder.thumbnailView);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row uses the same layout.
        return 0;
    }

    @Override
    protected void onItemClick(View view, int position, TransferListItem item) {
        dispatchClick(view, position, item);
    }

    @Override
    protected boolean onItemLongClick(View view, int position, TransferListItem item) {
        return dispatchLongClick(view, position, item);
    }

    protected void dispatchClick(View view, int position, TransferListItem item) {
        // With a null listener the click is dropped.
        if (listener != null) {
            listener.onItemClick(view, position, item);
        }
    }

    protected boolean dispatchLongClick(View view, int position, TransferListItem item) {
        if (listener != null) {
            return listener.onItemLongClick(view, position, item);
        }
        // With no listener the long-click reports false, meaning it was not consumed.
        return false;
    }
}
