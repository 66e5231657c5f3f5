/*
 * Adapts a list of DirectoryState entries to a spinner, labeling each row with the entry's path.
 * The closed spinner and the drop-down use separate layouts. The drop-down marks position 0 with a
 * root icon and every other position with a back-to-parent icon.
 */
package com.pelsavio.safesync4biz.ui;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.online.DirectoryState;

import java.util.ArrayList;

public class SpinnerNameAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Raw list of DirectoryState objects kept by reference, not copied; every accessor casts its
     * element, and changes show only once the adapter is told through notifyDataSetChanged.
     */
    private ArrayList items = null;

    @Override
    public Object getItem(int position) {

        // Returns the path string rather than the DirectoryState itself.
        return getItemName(position);
    }

    SpinnerNameAdapter(ArrayList items) {
        this.items = items ;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    public String getItemName(int pos) {

        DirectoryState item = (DirectoryState) items.get(pos);
        return item.getPath() ;
    }

    @Override
    public long getItemId(int position) {

        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on each call and convertView is never reused; the lint warning
        // for that is suppressed above.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_spinner_item, parent, false);
        TextView textview = (TextView) view.findViewById(R.id.spinner_item_name);
        textview.setText(((DirectoryState) items.get(position)).getPath());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_spinner_dropdown, parent, false);
        TextView textview = (TextView) view.findViewById(R.id.spinner_dropdown_name);
        textview.setText(((DirectoryState) items.get(position)).getPath());
        ImageView iv = (ImageView) view.findViewById(R.id.spinner_dropdown_icon);
        // Position 0 gets the root icon; SubSpinnerListener finishes the activity when that
        // position is picked.
        if (position == 0) {
             iv.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_spinner_root_parent));
        } else {
            iv.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_spinner_back_parent));
        }

        return view;
    }
}
