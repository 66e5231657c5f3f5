/*
 * Base RecyclerView adapter over a caller-owned list that routes item clicks and long clicks to
 * subclass hooks and sizes thumbnails for list or grid layouts. The constructor reads the span
 * count, height scale and image width from resources once, through the application context.
 * onCreateViewHolder makes this adapter the listener of each item view. onBindViewHolder stores
 * the position as the view id and the item as its tag, so onClick and onLongClick can hand both
 * back. Subclasses create and bind holders and call applyImageSize on their image views.
 */
package com.pelsavio.safesync4biz.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.util.ArrayList;

public abstract class BaseViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * constructor reads resources.
     */
    protected final Context context = SafeSyncApplication.getAppContext();
    protected final ArrayList<T> items;
    protected final ViewStyle viewStyle;
    protected final int spanCount;
    protected final float imageHeightScale;

    private final int imageWidth;

    public BaseViewAdapter(ArrayList<T> items) {
        this(ViewStyle.ListView, items);
    }

    /**
     * Only ListView and GridView are accepted; any other style throws IllegalArgumentException
     * before imageWidth is computed. ListView always uses one column.
     */
    public BaseViewAdapter(ViewStyle viewStyle, ArrayList<T> items) {
        this.viewStyle = viewStyle;
        this.items = items;
        
        TypedValue value = new TypedValue();
        if(viewStyle.equals(ViewStyle.ListView)) {
            spanCount = 1;
            context.getResources().getValue(R.dimen.listview_image_height_scale, value, true);
            imageHeightScale = value.getFloat();
        } else if(viewStyle.equals(ViewStyle.GridView)) {
            spanCount = context.getResources().getInteger(R.integer.grid_span_count);
            context.getResources().getValue(R.dimen.gridview_image_height_scale, value, true);
            imageHeightScale = value.getFloat();
        } else {
            throw new IllegalArgumentException("Unsupport style: " + viewStyle.name());
        }

        // getSelectedCount reads spanCount and viewStyle, so it must run after both are assigned
        // above.
        imageWidth = getSelectedCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = createItemViewHolder(parent, viewType);
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setOnLongClickListener(this);

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);

        // The position goes into the view id and the item into the tag; onClick and onLongClick
        // read them back, so the view's id is overwritten on every bind.
        holder.itemView.setId(position);
        holder.itemView.setTag(item);

        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final void onClick(View v) {
        // Unchecked cast: the tag holds the list element set in onBindViewHolder at the view's
        // last bind.
        onItemClick(v, v.getId(), (T) v.getTag());
    }

    @Override
    public final boolean onLongClick(View v) {
        return onItemLongClick(v, v.getId(), (T) v.getTag());
    }

    public final int getSpanCount() {
        return spanCount;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onItemClick(View view, int position, T item);

    protected abstract boolean onItemLongClick(View view, int position, T item);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    /**
     * Height is width times imageHeightScale, truncated; for example width 344 with scale 0.75
     * gives 258. The image view must already have layout params.
     */
    protected void applyImageSize(ImageView imageView) {
        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = (int)(imageWidth * imageHeightScale);
    }

    /**
     * Returns the thumbnail width in pixels: the fixed dimension for lists, or for grids the
     * screen width minus one outer space on each side and a doubled gap between columns, split
     * evenly. For example screen 1080, span 3, space 8: spaceTotal is 16 + 32 = 48, and the width
     * is (1080 - 48) / 3 = 344.
     */
    private int getSelectedCount() {
        int width = context.getResources().
                getDimensionPixelSize(R.dimen.app_list_thumbnail_width);

        if(viewStyle.equals(ViewStyle.GridView)) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            int space = context.getResources().getDimensionPixelSize(R.dimen.app_grid_item_space);
            int spaceTotal = (space * 2) + ((spanCount - 1) * 2 * space);

            width = (screenWidth - spaceTotal) / spanCount;
            SafeSyncLog.logInfo("BaseViewAdapter", String.format(
                    "screenWidth(%d), spanCount(%d), space(%d), imageWidth(%d)",
                    screenWidth, spanCount, space, width));
        }
        return width;
    }
}
