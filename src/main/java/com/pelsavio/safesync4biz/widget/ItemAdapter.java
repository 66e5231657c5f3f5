/*
 * Base list adapter that keeps its own copy of the displayed items and hands row rendering and
 * click handling to subclasses, passing both the position and the item. Count, item lookup and row
 * views all read the items list, while a second extra list is filled alongside it by setData.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter extends BaseAdapter
{
	final ArrayList items = new ArrayList();
	final ArrayList extraItems = new ArrayList();
	final Context context;
	final String label;
	
	public ItemAdapter(Context context, String label)
	{
		this.context = context;
		this.label = label;
	}
	
	@Override
    public int getCount()
    {
	    return items.size();
    }

	@Override
    public Object getItem(int position)
    {
	    return items.get(position);
    }

	@Override
    public long getItemId(int position)
    {
	    // Ids are positions, so once the data changes an id names a row slot rather than a
	    // particular item.
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		return getItemView(position, items.get(position), convertView, parent);
    }
	
	/**
	 * A null argument leaves that list as it was. Otherwise the contents are copied, so later
	 * edits to the caller's list are not seen. This method does not notify data set observers.
	 */
	public void setData(ArrayList newItems, List newExtraItems)
	{
		if(newItems != null)
		{
			items.clear();
			items.addAll(newItems);
		}
		
		if(newExtraItems != null)
		{
			extraItems.clear();
			extraItems.addAll(newExtraItems);
		}
	}
	
	public void onItemClick(int position)
	{
		handleItemClick(position, items.get(position));
	}
	
	protected abstract View getItemView(int position, Object item, View convertView, ViewGroup parent);
	protected abstract void handleItemClick(int position, Object item);
}
