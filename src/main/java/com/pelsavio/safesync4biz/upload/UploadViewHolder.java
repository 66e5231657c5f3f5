package com.pelsavio.safesync4biz.upload;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

/**
 * Looks up the views of an upload_list_item row. Only the cancel button is wired here; row clicks
 * go through the adapter.
 */
class UploadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected ImageView thumbnailView = null;
    protected TextView nameView = null;
    protected ImageView encryptView = null;
    protected TextView infoView = null;
    protected ProgressBar progressBar = null;
    protected ImageView cancelView = null;
    protected ImageView doneView = null;

    private ItemActionListener listener = null;

    UploadViewHolder(View itemView, ItemActionListener listener) {
        super(itemView);

        this.thumbnailView = (ImageView) itemView.findViewById(R.id.item_thumbnail);
        this.nameView = (TextView) itemView.findViewById(R.id.item_name);
        this.encryptView = (ImageView) itemView.findViewById(R.id.item_encrypt);
        this.infoView = (TextView) itemView.findViewById(R.id.item_info);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress);
        this.cancelView = (ImageView) itemView.findViewById(R.id.item_cancel);
        this.doneView = (ImageView) itemView.findViewById(R.id.item_done);

        this.listener = listener;

        this.cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, cancel clicks are ignored.
        if (listener != null && v.getId() == R.id.item_cancel) {
            // The item is read from the row view's tag, which the adapter sets on every bind.
            TransferListItem item = (TransferListItem) this.itemView.getTag();
            listener.onItemRemove(v, this.getAdapterPosition(), item);
        }
    }
}
