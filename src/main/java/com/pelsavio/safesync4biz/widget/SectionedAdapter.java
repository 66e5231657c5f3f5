/*
 * Joins several item adapters into one list, with each section led by a header row whose caption
 * comes from an ArrayAdapter and whose text colour is stored per caption. Linked maps keep the
 * sections in the order they were added, and every position method walks them in that order,
 * subtracting each section's size (its items plus one header) until the position falls inside a
 * section. Headers share view type 0 and are disabled.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {    
	
	private final ArrayAdapter headerAdapter;	
    /**
     * Both maps are keyed by caption, so a caption added twice replaces the earlier colour and
     * adapter here, while headerAdapter gets the caption twice.
     */
    private final Map headerColors = new LinkedHashMap();    	
    private final Map sections = new LinkedHashMap();

    public SectionedAdapter(Context context) {       
    	headerAdapter = new ArrayAdapter(context, R.layout.separated_header);  
    }

    public void addSection(String caption, int color, ItemAdapter adapter) {
    	headerAdapter.add(caption);
    	headerColors.put(caption, color);        
        sections.put(caption, adapter);
    }
    
    @Override
    public Object getItem(int position) {
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;

            // Example: with sections of 2 and 3 items, position 0 is the first header, 1 to 2 are
            // its items and 3 is the second header; position 4 becomes 1 after subtracting 3 and
            // maps to item 0 of the second section.
            if (position == 0) return section;

            // otherwise drop down to the right child adapter
            if (position < size) return adapter.getItem(position - 1);

            // else jump to the next section
            position -= size;
        }
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Object adapter : sections.values()) {
            // Each section counts one row for its header even when its adapter is empty.
            total += ((Adapter) adapter).getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Object adapter : sections.values()) {
            total += ((Adapter) adapter).getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Item types start at 1 because 0 is kept for headers, e.g. if the first section has 2
        // types, the second section's type 0 becomes 3.
        int type = 1;
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) return 0;
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // else jump to the next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean isEnabled(int position) {
        // Only header rows, of type 0, are disabled, so the list does not treat them as clickable.
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : sections.keySet()) {
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
            	// The header view comes from headerAdapter at the section's index, so
            	// headerAdapter's rows must stay in the same order as the sections.
            	View header = headerAdapter.getView(sectionnum, convertView, parent);
            	TextView sectionTitle = (TextView) header.findViewById(R.id.separated_header_title);
            	int color = (Integer) headerColors.get(section);
            	sectionTitle.setTextColor(color);
            	return header;
            }
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flattened position, so ids shift when an earlier section changes size.
        return position;
    }

    public void dispatchItemClick(int position) {
        for (Object section : sections.keySet()) {
            ItemAdapter adapter = (ItemAdapter) sections.get(section);
            int size = adapter.getCount() + 1;

            // Clicks on a header row are dropped without calling any adapter.
            if (position == 0) break;
            if (position < size) {
                adapter.onItemClick(position - 1);
                break; 
            }
            position -= size;
        }        
    }
}
