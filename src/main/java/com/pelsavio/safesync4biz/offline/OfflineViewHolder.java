/*
 * Holds the widgets of one offline list row or grid cell, looked up once by id so that binding
 * does not search the view tree. Both layouts must supply all the ids looked up here. It handles
 * only the menu and cancel buttons, forwarding them to the OfflineItemListener with the row's item
 * and adapter position; whole-row clicks are handled by the adapter.
 */
package com.pelsavio.safesync4biz.offline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;

class OfflineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static Context appContext = SafeSyncApplication.getAppContext();

    /**
     * Fields are protected so that OfflineViewAdapter can set them directly when binding.
     */
    protected ImageView thumbnail = null;
    protected ImageView menuButton = null;
    protected ImageView cancelButton = null;
    protected TextView nameView = null;
    protected TextView infoView = null;
    protected LinearLayout statusLayout = null;
    protected ImageView encryptIcon = null;
    protected ImageView updateIcon = null;
    protected ProgressBar progressBar = null;

    /**
     * May be null, in which case button clicks are ignored.
     */
    private OfflineItemListener listener = null;

    OfflineViewHolder(View itemView, OfflineItemListener listener) {

        super(itemView);

        // Each lookup is cast to its widget type; a layout whose view under an id is a different
        // type throws here.
        this.thumbnail = (ImageView) itemView.findViewById(R.id.item_thumbnail);
        this.menuButton = (ImageView) itemView.findViewById(R.id.item_menu);
        this.cancelButton = (ImageView) itemView.findViewById(R.id.item_cancel);
        this.nameView = (TextView) itemView.findViewById(R.id.item_name);
        this.infoView = (TextView) itemView.findViewById(R.id.item_info);
        this.statusLayout = (LinearLayout) itemView.findViewById(R.id.item_status_layout);
        this.encryptIcon = (ImageView) itemView.findViewById(R.id.item_encrypt);
        this.updateIcon = (ImageView) itemView.findViewById(R.id.item_update);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress);

        this.listener = listener;

        // Only these two buttons are wired; the row itself is not.
        this.menuButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int id = v.getId();
            // The item comes from the row view's tag, so the tag must hold the bound OfflineItem;
            // if none was set, the listener receives null.
            OfflineItem item = (OfflineItem) this.itemView.getTag();

            switch (id) {
                case R.id.item_menu:

                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or laid out again.
                    listener.onItemMenuClick(v, this.getAdapterPosition(), item);

                    break;
                case R.id.item_cancel:

                    listener.onItemCancelClick(v, this.getAdapterPosition(), item);

                    break;
                default:
                    break;
            }
        }
    }
}
